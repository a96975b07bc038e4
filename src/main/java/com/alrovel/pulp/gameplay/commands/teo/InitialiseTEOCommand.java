/*
 * Registers a turn-expiring object. It is activated when the command starts, added to the manager
 * under its own turn when act first runs, and removed again on reverse.
 */
package com.alrovel.pulp.gameplay.commands.teo;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.teo.TEOManager;
import com.alrovel.pulp.gameplay.logic.teo.TurnExpiringObject;
import com.alrovel.pulp.gameplay.signal.Signal;

public class InitialiseTEOCommand extends Command<TurnExpiringObject> {

    private boolean completed;
    private TEOManager teoManager;
    
    public InitialiseTEOCommand(TurnExpiringObject teo, TEOManager teoManager) {
        this.setActor(teo);
        this.teoManager = teoManager;

        startedSignal.add(this::prepare);
    }
    
    private void prepare(Signal<Command<TurnExpiringObject>> command, Command sequence) {
        actor.activate();
    }
    
    @Override
    protected void act(float delta) {
        if (completed) return;
        
        completed = true;
        // The object's own turn is the key here, unlike the cancel and expire commands, which key
        // on the simulation's current turn; reverse must read the same value to remove the entry
        // it added.
        teoManager.add(actor.getTurn(), actor);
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
        teoManager.remove(actor.getTurn(), actor);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }
    
    @Override
    public String toString() { return "INITIALISE-TEO"; }
}
