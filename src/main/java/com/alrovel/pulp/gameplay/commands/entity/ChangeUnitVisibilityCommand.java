/*
 * Shows or hides an entity's unit animation as an undoable command. The value read before the
 * change is stored, and the change and a log line happen when the command starts. isFinished
 * always reports true, finish sets the same value again, and reverse restores the value read on
 * start.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ChangeUnitVisibilityCommand extends Command<Entity> {
    private boolean visible;
    private boolean wasVisible;

    public ChangeUnitVisibilityCommand(Entity actor, boolean visible) {
        super(actor.getClass());
        setActor(actor);
        this.visible = visible;
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> signal, Command<Entity> command) {
        // wasVisible is read on start, after earlier queued commands have changed visibility.
        // Starting the command applies the change, and finish() applies it again.
        wasVisible = actor.isUnitAnimationEnabled();
        PulpHero.log.info("Made {} {}", actor.name, visible?"visible":"not visible");
        actor.setUnitAnimationEnabled(visible);
    }

    @Override
    protected void act(float deltaTime) {

    }

    @Override
    public boolean isFinished() {
        // All the work is done by the start listener, so act has nothing to wait for.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        actor.setUnitAnimationEnabled(visible);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Restores the enabled flag read when the command started.
        actor.setUnitAnimationEnabled(wasVisible);
    }
}
