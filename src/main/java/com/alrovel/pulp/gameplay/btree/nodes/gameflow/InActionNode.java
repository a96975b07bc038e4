/*
 * State held while an action executes. activate shows the wait cursor and flags the tactical
 * simulation as busy, and deactivate undoes both. No questions are registered, so input events are
 * ignored.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.resources.Cursors;

public class InActionNode extends GameEventNode {

    @Override
    public void activate(GameEventNode previous) {
        Cursors.set(Cursors.WAIT);
        Queries.getTacticalSimulation().setActionBeingExecuted(true);
    }

    @Override
    public void deactivate(GameEventNode next) {
        Cursors.set(Cursors.ARROW);
        Queries.getTacticalSimulation().setActionBeingExecuted(false);
    }
}
