/*
 * Changes an entity's height by deltaZ over a duration at a constant vertical velocity. Act
 * applies velZ over each frame's time, reverse removes the whole change in one call, and finish
 * applies only the time that remains.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;

public class MoveHeightByCommand  extends Command<Entity> {

    private float velZ;
    private float duration;

    @SuppressWarnings("unchecked")
	public MoveHeightByCommand(Entity actor, float deltaZ, float duration) {
        this.duration = duration;
        this.setActor(actor);

        // deltaZ 10 over duration 2 gives velZ 5; velZ times duration gives back the full deltaZ
        // that reverse removes.
        this.velZ = deltaZ / duration;
    }

    @Override
    public boolean isFinished() {
        return this.executionTime >= this.duration;
    }

    @Override
    protected void act(float deltaTime) {
        this.actor.moveHeightBy(this.velZ, deltaTime);
    }

    @Override
    public void reverse() {
        super.reverse();
        this.actor.moveHeightBy(-this.velZ, this.duration);
    }

    @Override
    public void finish() {
        // Clamped at zero: if executionTime has already passed duration, finish adds no height.
        float remaining = Math.max(0f, this.duration - this.executionTime);
        super.finish();

        // Raises by the part of deltaZ that the act calls have not yet applied.
        this.actor.moveHeightBy(this.velZ, remaining);
    }

    public String toString() {
        return "MOV-HEIGHT-BY";
    }
}
