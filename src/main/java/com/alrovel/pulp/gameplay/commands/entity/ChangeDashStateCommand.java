/*
 * Sets an entity's dashing flag as an undoable command, recording the previous value at start so
 * reverse can restore it.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ChangeDashStateCommand extends Command<Entity> {

    private boolean oldState;
    public boolean newState;
    private boolean completed;

    public ChangeDashStateCommand( Entity actor, boolean dash ) {
        setActor( actor );
        newState = dash;

        startedSignal.add( this::prepare );
    }

    private void prepare( Signal<Command<Entity>> sig, Command<Entity> com ) {
        // Captured at start rather than at construction, so reverse restores the value the entity
        // had just before this command ran.
        oldState = actor.dashing;
    }

    @Override
    protected void act(float delta) {
        // The completed guard makes the flag write happen once, so a later finish call does not
        // repeat it.
        if( completed ) {
            return;
        }

        completed = true;
        actor.dashing = newState;
    }

    @Override
    public void finish() {
        super.finish();
        act( 0.f );
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.dashing  = oldState;
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "CHG-DASH";
    }
}
