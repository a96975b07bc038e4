/*
 * Game-flow node whose inherited run() handles the system's current exploration events instead of
 * the tactical ones.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ExplorationGameEventNode extends GameEventNode {

    @Override
    protected Array<GameEvent> getCurrentGameEvents() {
        return Queries.system.getCurrentExplorationGameEvents();
    }
}
