/*
 * Implemented by objects that TEOManager calls back on each new turn it processes.
 */
package com.alrovel.pulp.gameplay.logic.teo;

import com.alrovel.pulp.gameplay.logic.Turn;

public interface IntervalTEO {

    void notifyOfNewTurn(Turn turn);

}
