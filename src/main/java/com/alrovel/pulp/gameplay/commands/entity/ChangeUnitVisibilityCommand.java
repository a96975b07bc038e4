package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ChangeUnitVisibilityCommand extends Command<Entity> {
    private boolean visible;
    private boolean wasVisible;

    public ChangeUnitVisibilityCommand(Entity actor, boolean visible) {
        super(actor.getClass());
        setActor(actor);
        this.visible = visible;
        // wasVisible is read before the constructor changes visibility. Building the command
        // already applies the change, and finish() applies it again.
        wasVisible = actor.isUnitAnimationEnabled();
        PulpHero.log.info("Made {} {}", actor.name, visible?"visible":"not visible");
        actor.setUnitAnimationEnabled(visible);
    }

    @Override
    protected void act(float deltaTime) {

    }

    @Override
    public boolean isFinished() {
        // Always reports finished, so it takes no simulation time.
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
        actor.setUnitAnimationEnabled(wasVisible);
    }
}
