/*
 * Waits, without an actor, until the game flow is outside the action node and no action is
 * executing. Both conditions are checked on each act call, and the command finishes once they hold
 * together.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.InActionNode;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.queries.Queries;

public class WaitForCleanStateCommand extends Command<TacticalSimulation> {

    private boolean completed;

    public WaitForCleanStateCommand() {
        this.setActor(null);
    }

    @Override
    protected void act(float delta) {
        if (completed) return;
        
        // Complete once the game flow has left the action node and no action is executing
        if (Queries.simulation.getCurrentGameEventNode() != InActionNode.class
                && !Queries.getTacticalSimulation().isActionBeingExecuted()) {
            completed = true;
        }
        
    }

    @Override
    public boolean isFinished() {
        return completed;
    }
    
    @Override
    public void reverse() {
        super.reverse();
        completed = false;
    }
    
    @Override
    public void finish() {
        super.finish();
        // Finish checks the conditions only once, so the command stays unfinished if they do not
        // hold at that moment.
        act(0);
    }
    
    @Override
    public String toString() { return "WAITFORCLEANSTATE"; }
}
