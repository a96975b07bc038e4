/*
 * Moves an entity a whole number of tiles with optional easing, then commits the new tile position
 * and queues sight rebuilds. The constructor converts the tile offset into a pixel velocity. Each
 * act scales the movement and the animation speed by an ease factor and lowers executionTime to
 * match, so slow frames count for less time. When time runs out, act, or finish if the command is
 * skipped, sets the tile position and asks the simulation to rebuild sight on the next frame.
 * Reverse returns the entity to the tile recorded at start.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.Interpolation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.signal.Signal;

public class MoveByTileCommand extends Command<Entity> {

    /**
     * Chooses the speed curve that act applies; None keeps the speed constant.
     */
    public enum EaseMode {
        None,
        EaseIn,
        EaseOut
    }

    private int deltaX, deltaY;
    private int startX, startY;
    private float velX, velY;
    private float duration;

    private EaseMode easeMode;

    @SuppressWarnings("unchecked")
	public MoveByTileCommand(Entity actor, int deltaX, int deltaY, float duration, EaseMode easeMode) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.duration = duration;
        this.easeMode = easeMode;
        this.setActor(actor);

        // Tile counts become pixels per unit of time; for example, with a tile width of 32, deltaX
        // 1 over duration 0.4 gives velX 80.
        this.velX = deltaX * MapRenderer.TILE_WIDTH / duration;
        this.velY = deltaY * MapRenderer.TILE_HEIGHT / duration;

        this.startedSignal.add(this::prepare);
    }

    public MoveByTileCommand(Entity actor, int deltaX, int deltaY, float duration) {
        this(actor, deltaX, deltaY, duration, MoveByTileCommand.EaseMode.None);
    }

    @SuppressWarnings("rawtypes")
	private void prepare(Signal<Command<Entity>> commandSignal, Command entityCommand) {
        // Recorded on start so that reverse and finish work from the tile where the move began,
        // whatever act has changed since.
        this.startX = this.actor.tileX;
        this.startY = this.actor.tileY;

    }

    @Override
    public boolean isFinished() {
        return this.executionTime >= this.duration;
    }

    @Override
    protected void act(float deltaTime) {
        // The factor is 1 without easing. EaseIn rises from 0.5 to 1 along exp5In as progress goes
        // from 0 to 1, and EaseOut falls from 1 to 0.8 along exp5Out.
        float dt = 1.0f;
        if (this.easeMode == EaseMode.EaseIn) {
            dt = Interpolation.exp5In.apply(0.5f, 1f, this.executionTime / this.duration);
        } else if (this.easeMode == EaseMode.EaseOut) {
            dt = Interpolation.exp5Out.apply(1f, 0.8f, this.executionTime / this.duration);
        }
        this.actor.moveBy(this.velX * dt, this.velY * dt, deltaTime);
        // Lowers executionTime by deltaTime times (1 - dt): with deltaTime 0.1 and dt 0.5 it drops
        // by 0.05, matching the half-speed movement of this frame.
        this.executionTime -= deltaTime - deltaTime*dt;
        // Keeps the walk animation in step with the eased speed.
        this.actor.getUnitAnimation().setAnimationSpeed(dt);

        if (this.isFinished()) {
            // Commits the logical tile on the finishing frame, then queues sight rebuilds for the
            // moving entity and for every party on the next frame.
            this.actor.setTilePosition(this.actor.tileX + this.deltaX, this.actor.tileY + this.deltaY);
            Queries.simulation.queueEntitySightRebuild(this.actor, SightManager.RebuildTiming.NewFrame);
            Queries.simulation.queueAllPartiesSightRebuild(SightManager.RebuildTiming.NewFrame);
        }
    }

    @Override
    public void reverse() {
        super.reverse();
        // Puts the entity back on its start tile and queues the same two sight rebuilds as the
        // finishing frame.
        this.actor.setTilePosition(this.startX, this.startY);
        Queries.simulation.queueEntitySightRebuild(this.actor, SightManager.RebuildTiming.NewFrame);
        Queries.simulation.queueAllPartiesSightRebuild(SightManager.RebuildTiming.NewFrame);
    }

    @Override
    public void finish() {
        super.finish();

        // The target is computed from the start tile, so the result is the same whether or not act
        // has already committed the move.
        this.actor.setTilePosition(this.startX + this.deltaX, this.startY + this.deltaY);
        Queries.simulation.queuePartyAndEntitySightRebuild(this.actor, this.actor.party, SightManager.RebuildTiming.NewFrame);
    }

    public String toString() {
        return "MOV-TILE";
    }
}
