/*
 * Common base for the query classes, holding the tactical simulation, exploration simulation and
 * AI they read from; each stays null until its package-private setter is called.
 */
package com.alrovel.pulp.gameplay.queries;

import com.alrovel.pulp.gameplay.ExplorationSimulation;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.ai.AI;

abstract class BaseQueries {
    protected TacticalSimulation tacticalSimulation;
    protected ExplorationSimulation explorationSimulation;

    protected AI ai;

    void setTacticalSimulation(TacticalSimulation simulation) {
        this.tacticalSimulation = simulation;
    }
    void setExplorationSimulation(ExplorationSimulation simulation) {
        this.explorationSimulation = simulation;
    }
    void setAI(AI ai) { this.ai = ai;};
}
