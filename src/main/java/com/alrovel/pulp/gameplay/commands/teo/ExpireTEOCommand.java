/*
 * Expires a turn-expiring object as an undoable step. When the command starts, it records the
 * current turn and deactivates the object. Act then removes the object from the manager under that
 * turn, steps its turn forward and flags it expired, doing so only once.
 */
package com.alrovel.pulp.gameplay.commands.teo;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.teo.TEOManager;
import com.alrovel.pulp.gameplay.logic.teo.TurnExpiringObject;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ExpireTEOCommand extends Command<TurnExpiringObject> {

    private boolean completed;
    private TEOManager teoManager;
    private Turn turn;
    
    public ExpireTEOCommand(TurnExpiringObject teo, TEOManager teoManager) {
        this.setActor(teo);
        this.teoManager = teoManager;
        
        startedSignal.add(this::prepare);
    }
    
    private void prepare(Signal<Command<TurnExpiringObject>> command, Command sequence) {
        turn = Queries.simulation.getCurrentTurn();
        actor.deactivate();
    }
    
    @Override
    protected void act(float delta) {
        if (completed) return;
        
        completed = true;
        teoManager.remove(turn, actor);
        actor.increaseTurn();
        actor.setExpired(true);
    }
    
    @Override
    public void finish() {
        super.finish();
        act(0);
    }
    
    @Override
    public void reverse() {
        super.reverse();
        // Undo mirrors act in reverse order: the turn count goes back, the expired flag is
        // cleared, and the object is re-added under the turn saved at start rather than the
        // current one.
        completed = false;
        actor.decreaseTurn();
        actor.setExpired(false);
        teoManager.add(turn, actor);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }
    
    @Override
    public String toString() { return "EXPIRE-TEO"; }
}
