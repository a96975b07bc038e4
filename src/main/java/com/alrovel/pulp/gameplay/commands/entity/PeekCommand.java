/*
 * Lets an entity check sight from another tile without moving it on screen. In one act it places
 * the entity on the peek tile, requests an immediate party and entity sight rebuild, returns it to
 * the tile recorded at start, and requests the rebuild again. It then restores the pixel position
 * that the tile changes altered. The completed flag limits this to one run. Reverse and finish
 * only request a rebuild for the next frame.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class PeekCommand  extends Command<Entity> {
    /**
     * The tile to look from; public, so it can be changed before the command runs.
     */
    public int tileX, tileY;
    private int startX, startY;

    private boolean completed;

    @SuppressWarnings("unchecked")
	public PeekCommand(Entity actor, int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.setActor(actor);

        this.startedSignal.add(this::prepare);
    }

    @SuppressWarnings("unchecked")
	private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        // Recorded on start so act can put the entity back on the tile it held when the command
        // began.
        this.startX = this.actor.tileX;
        this.startY = this.actor.tileY;
    }

    @Override
    public boolean isFinished() {
        return this.completed;
    }

    @Override
    protected void act(float deltaTime) {
        if (this.completed) {
            return;
        }

        // Temporarily set the peek tile position and rebuild sight,
        // then return to the start tile and rebuild sight again.
        float oldX = this.actor.x;
        float oldY = this.actor.y;
        this.actor.setTilePosition(this.tileX, this.tileY);
        // The Now timing matters here because the tile position is changed back on the very next
        // line.
        Queries.simulation.queuePartyAndEntitySightRebuild(this.actor, this.actor.party, SightManager.RebuildTiming.Now);
        this.actor.setTilePosition(this.startX, this.startY);
        Queries.simulation.queuePartyAndEntitySightRebuild(this.actor, this.actor.party, SightManager.RebuildTiming.Now);
        // Reset x and y position, units should visually always stand still
        this.actor.x = oldX;
        this.actor.y = oldY;

        this.completed = true;
    }

    @Override
    public void reverse() {
        super.reverse();
        this.completed = false;

        // Act has already returned the entity to its start tile, so reverse only clears the flag
        // and asks for a fresh sight rebuild next frame.
        Queries.simulation.queuePartyAndEntitySightRebuild(this.actor, this.actor.party, SightManager.RebuildTiming.NewFrame);
    }

    @Override
    public void finish() {
        super.finish();
        // Finish does not run act; it only requests a party and entity sight rebuild for the next
        // frame.
        Queries.simulation.queuePartyAndEntitySightRebuild(this.actor, this.actor.party, SightManager.RebuildTiming.NewFrame);
    }

    public String toString() {
        return "PEEK";
    }
}
