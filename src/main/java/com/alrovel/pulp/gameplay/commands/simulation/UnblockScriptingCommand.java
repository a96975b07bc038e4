/*
 * Clears the simulation's action-in-progress and game-event blocking flags once, and remembers the
 * prior action flag so reverse can put it back; finish runs the same single step.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;

public class UnblockScriptingCommand extends Command<TacticalSimulation> {

    private boolean completed;
    private boolean previous;
    
    public UnblockScriptingCommand(TacticalSimulation simulation) {
        this.setActor(simulation);
    }
    
    @Override
    protected void act(float delta) {
        if (completed) return;
        completed = true;
        
        // Read before clearing, since after the next line it would always be false.
        this.previous = actor.isActionBeingExecuted();
        actor.setActionBeingExecuted(false);
        actor.setBlockGameEvents(false);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }
    
    @Override
    public void reverse() {
        super.reverse();
        // Resetting completed lets a replay after undo run act again.
        completed = false;
        actor.setActionBeingExecuted(previous);
        actor.setBlockGameEvents(previous);
    }
    
    @Override
    public void finish() {
        super.finish();
        act(0);
    }
    
    @Override
    public String toString() { return "UNBLOCK-SCRIPTING"; }
}
