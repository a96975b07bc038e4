/*
 * Moves an entity by a fixed pixel offset over a duration at constant velocity. The constructor
 * turns the offset into a velocity, and each act moves by that velocity over the frame time. The
 * command counts as finished once executionTime reaches duration; reverse undoes the whole offset
 * and finish applies whatever time is left.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class MoveByCommand  extends Command<Entity> {

    private float deltaX, deltaY;
    private float startX, startY;
    private float velX, velY;
    private float duration;

    @SuppressWarnings("unchecked")
	public MoveByCommand(Entity actor, float deltaX, float deltaY, float duration) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.duration = duration;
        this.setActor(actor);

        // Velocity is offset per unit of time: deltaX 64 over duration 0.5 gives velX 128. In
        // float math a duration of 0 gives an infinite or NaN velocity.
        this.velX = deltaX / duration;
        this.velY = deltaY / duration;

        this.startedSignal.add(this::prepare);
    }

    @SuppressWarnings("rawtypes")
	private void prepare(Signal<Command<Entity>> commandSignal, Command entityCommand) {
        this.startX = this.actor.x;
        this.startY = this.actor.y;
    }

    @Override
    public boolean isFinished() {
        return this.executionTime >= this.duration;
    }

    @Override
    protected void act(float deltaTime) {
        this.actor.moveBy(this.velX, this.velY, deltaTime);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Velocity times duration equals the full offset, so this undoes deltaX and deltaY in one
        // call.
        this.actor.moveBy(-this.velX, -this.velY, this.duration);
    }

    @Override
    public void finish() {
        // The leftover time is taken before super.finish runs and is clamped at zero, so an
        // overrun adds no movement: duration 1 and executionTime 0.25 leave 0.75, which is three
        // quarters of the offset.
        float remaining = Math.max(0f, this.duration - this.executionTime);
        super.finish();

        // Moves by the part of the delta that act has not covered yet, in one call.
        this.actor.moveBy(this.velX, this.velY, remaining);
    }

    public String toString() {
        return "MOV-BY";
    }
}
