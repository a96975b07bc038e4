/*
 * Slides an entity back by half a tile over a fixed duration, moving opposite to the given
 * direction. It is the counterpart of the sidestep-out slide. The actor's tile is taken to be
 * offset by the direction's delta, and the command leaves it at the start tile minus that delta.
 * For example, with start (5,7) and delta (1,0), the result is (4,7).
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.signal.Signal;

public class SidestepInCommand extends Command<Entity> {
    private float duration;
    private int startX;
    private int startY;
    private float velX;
    private float velY;
    private IntVector2 delta;

    public SidestepInCommand(Entity actor, int direction, float duration) {
        this.duration = duration;
        delta = new IntVector2(Queries.tiles.getDeltaForDirection(direction));

        // The velocity is half a tile in pixels divided by the duration. The duration must be
        // nonzero. For example, a delta of (1,0) with a duration of 0.5 gives one full tile width
        // per second along x.
        velX = (float)(delta.x * (MapRenderer.TILE_WIDTH / 2)) / duration;
        velY = (float)(delta.y * (MapRenderer.TILE_HEIGHT / 2)) / duration;

        // The velocity is negated so the slide runs back against the direction, undoing the
        // matching outward slide.
        velX *= -1;
        velY *= -1;

        setActor(actor);
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> signal, Command command) {
        startX = actor.tileX;
        startY = actor.tileY;
        // The flag is cleared as soon as the slide begins, not when it ends.
        actor.sidestepping = false;
    }

    @Override
    public boolean isFinished() {
        return executionTime >= duration;
    }

    @Override
    protected void act(float deltaTime) {
        actor.moveBy(velX, velY, deltaTime);
        // The tile is rewritten on every frame, so gameplay sees the destination tile for the
        // whole slide.
        actor.tileX = (startX - delta.x);
        actor.tileY = (startY - delta.y);
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.tileX = (startX);
        actor.tileY = (startY);
        // Applies the negated velocity for the full duration, which is the whole slide's offset,
        // no matter how much of it had already played.
        actor.moveBy(-velX, -velY, duration);
    }

    @Override
    public void finish() {
        super.finish();
        actor.setTilePosition(startX - delta.x, startY - delta.y);
    }

    @Override
    public String toString() {
        return "SIDESTEP-IN";
    }
}
