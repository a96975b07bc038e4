/*
 * Advances a turn-expiring object's turn count by one, once. Reverse steps the count back by one
 * and re-arms the command, and finish applies the step if act has not yet run.
 */
package com.alrovel.pulp.gameplay.commands.teo;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.teo.TurnExpiringObject;

public class TEOTurnCommand extends Command<TurnExpiringObject> {

    private boolean completed;
    
    public TEOTurnCommand(TurnExpiringObject teo) {
        this.setActor(teo);
    }
    
    @Override
    protected void act(float delta) {
        // Without this guard, each tick would keep increasing the turn count.
        if (completed) return;
        
        completed = true;
        actor.increaseTurn();
    }
    
    @Override
    public void finish() {
        super.finish();
        act(0);
    }
    
    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        actor.decreaseTurn();
    }

    @Override
    public boolean isFinished() {
        return completed;
    }
    
    @Override
    public String toString() { return "TEO-NEWTURN"; }
}
