/*
 * Moves an entity to an absolute position over a duration. The velocity is computed when the
 * command starts, from where the entity is at that moment, so the command can be built before
 * earlier moves have run. On the last frame the entity is snapped onto the target; reverse and
 * finish assign the coordinates directly.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class MoveToCommand extends Command<Entity> {
    private float startX, startY;
    /**
     * These are public and are copied into the target only on start, so changing them before start
     * changes where the entity goes.
     */
    public float endX, endY;
    private float targetX, targetY;
    private float velX, velY;
    public float duration;

    public MoveToCommand(Entity actor, float x, float y, float duration) {
        this.duration = duration;
        this.endX = x;
        this.endY = y;
        this.setActor(actor);

        this.startedSignal.add(this::prepare);
    }

    /**
     * Example: an actor at (0, 0) with end (100, 50) and duration 2 gets velocity (50, 25).
     */
    protected void prepare(Signal<Command<Entity>> signal, Command command) {
        this.startX = this.actor.x;
        this.startY = this.actor.y;

        this.targetX = this.endX;
        this.targetY = this.endY;

        this.velX = (this.targetX - this.actor.x) / this.duration;
        this.velY = (this.targetY - this.actor.y) / this.duration;
    }

    @Override
    public boolean isFinished() {
        return this.executionTime >= this.duration;
    }

    @Override
    public void act(float deltaTime) {
        this.actor.moveBy(this.velX, this.velY, deltaTime);

        // Snapping on the finishing frame removes any overshoot or shortfall left by the summed
        // float steps.
        if (this.isFinished()) {
            this.actor.moveTo(this.targetX, this.targetY);
        }
    }

    @Override
    public void reverse() {
        super.reverse();
        // Sets the coordinates directly rather than through moveTo, restoring the position
        // recorded at start.
        this.actor.x = this.startX;
        this.actor.y = this.startY;
    }

    @Override
    public void finish() {
        super.finish();
        this.actor.x = this.endX;
        this.actor.y = this.endY;
    }

    public String toString() {
        return "MOVE-TO";
    }
}
