/*
 * Slides an entity half a tile toward the given direction over a fixed duration and marks it as
 * sidestepping. From the first frame its tile coordinates read as the neighbouring tile, while the
 * sprite only reaches the halfway point. For example, with start (4,7) and delta (1,0) the tile
 * becomes (5,7).
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.signal.Signal;

public class SidestepOutCommand extends Command<Entity> {
    private float duration;
    private int startX;
    private int startY;
    private float velX;
    private float velY;
    private IntVector2 delta;

    public SidestepOutCommand(Entity actor, int direction, float duration) {
        this.duration = duration;
        delta = new IntVector2(Queries.tiles.getDeltaForDirection(direction));

        // Pixels per second along each axis, equal to half a tile divided by the duration. A zero
        // duration would divide by zero here.
        velX = (float)(delta.x * (MapRenderer.TILE_WIDTH / 2)) / duration;
        velY = (float)(delta.y * (MapRenderer.TILE_HEIGHT / 2)) / duration;

        setActor(actor);
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> signal, Command command) {
        startX = actor.tileX;
        startY = actor.tileY;
        // The flag is set on start, so it is true for the whole slide. Reverse clears it.
        actor.sidestepping = true;
    }

    @Override
    public boolean isFinished() {
        return executionTime >= duration;
    }

    @Override
    protected void act(float deltaTime) {
        actor.moveBy(velX, velY, deltaTime);
        // The tile is set on every frame rather than once, so it stays on the neighbouring tile
        // for the whole slide.
        actor.tileX = startX + delta.x;
        actor.tileY = startY + delta.y;
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.setTilePosition(startX, startY);
        actor.sidestepping = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Snaps back to the start tile, then applies the whole duration's motion in one call. The
        // end position is then the same however many frames actually ran.
        actor.setTilePosition(startX, startY);
        actor.moveBy(velX, velY, duration);
        actor.tileX = startX + delta.x;
        actor.tileY = startY + delta.y;
    }

    @Override
    public String toString() {
        return "SIDESTEP-OUT";
    }
}
