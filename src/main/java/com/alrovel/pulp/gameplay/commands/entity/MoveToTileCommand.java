/*
 * Builds, when it starts, a sequence that walks an entity one tile step in the direction of a
 * target tile. The steps are the walk animation and sound, a turn if the direction changes, a
 * timed tile move, an optional move-point cost, the cover status, the idle animation and stopping
 * the sound. Because the steps are built in prepare, the direction and duration come from wherever
 * earlier commands left the entity. The move's length comes from the direction's delta, not from
 * the distance to the target tile.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.audio.StopSoundCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.EntityQueries;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class MoveToTileCommand extends SequenceCommand<Entity> {

    private int tileX, tileY;
    /**
     * costsAp charges one CurrentMovePoints; considerCoverState decides whether cover is looked up
     * at the target tile or set to false.
     */
    private boolean costsAp, considerCoverState;

    @SuppressWarnings("unchecked")
	public MoveToTileCommand(Entity actor, int tileX, int tileY, boolean costsAp, boolean considerCoverState) {
        super(actor);
        this.costsAp = costsAp;
        this.considerCoverState = considerCoverState;
        this.tileX = tileX;
        this.tileY = tileY;

        this.startedSignal.add(this::prepare);
    }

    @SuppressWarnings("unchecked")
    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {


        if (this.actor == null) {
            // Every step built below is tied to the actor, so a missing actor fails at start with
            // a clear message.
            throw new NullPointerException("Actor needs to be set before assigning a path.");

        }
        // Store previous direction
        int previousDirection = this.actor.direction;

        // Cleared first, so starting the command again rebuilds the steps instead of adding a
        // second set.
        this.commands.clear();

        this.addCommand(Queries.animations.getWalkAnimationCommand(this.actor));
        this.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(this.actor.soundSetId, "Walk")));

        // Direction is taken from the actor's current tile to the target tile and is compared with
        // the stored direction to decide whether a turn is needed.
        int direction = Queries.tiles.getTileDirection(this.actor.tileX, this.actor.tileY, this.tileX, this.tileY);
        if (direction != previousDirection) {
            this.addCommand(new ChangeDirectionCommand(this.actor, direction));
            this.addCommand(new ChangeUnitAnimationCommand(this.actor, UnitAnimationView.byOrdinal(direction), false, false));
        }

        IntVector2 delta = Queries.tiles.getDeltaForDirection(direction);
        // Duration comes from EntityQueries using the actor and the step delta, so it can differ
        // between entities and directions.
        float duration = EntityQueries.getMoveByTileDuration(this.actor, delta);
        MoveByTileCommand moveCmd = new MoveByTileCommand(this.actor, delta.x, delta.y, duration);
        this.addCommand(moveCmd);
        if (this.costsAp) {
            this.addCommand(new AdjustAttributeCommand(this.actor, Entity.EntityAttribute.CurrentMovePoints, -1));
        }
        boolean inCover = false;
        if (considerCoverState) {
            inCover = Queries.entities.isEntityInCoverAt(this.tileX, this.tileY);
        }
        // Always added, so without considerCoverState the entity ends the step out of cover.
        this.addCommand(new ChangeInCoverStatusCommand(this.actor, inCover));
        this.addCommand(Queries.animations.getIdleAnimationCommand(this.actor, this.tileX, this.tileY));
        this.addCommand(new StopSoundCommand(PulpHero.sounds.getSound(this.actor.soundSetId, "Walk")));

        this.setActor(actor);

        // Set again after the steps are rebuilt, as the other sequence commands here do after
        // adding their steps.
        this.setTimeLine(this.getTimeLine());

    }

    public String toString() {
        return "MOVE-TO-TILE";
    }
}
