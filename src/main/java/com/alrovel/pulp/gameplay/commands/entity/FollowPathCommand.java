/*
 * Turns a tile path into a chain of child commands when the command starts. The chain opens with
 * the walk animation and sounds, then adds one move per path step, turning only where the heading
 * changes. It closes with the walk sound stopped, cover status, the idle animation and an optional
 * move point cost. path.get(0) is the starting tile and is never moved to. A listener set before
 * start is called after each step.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.audio.StopSoundCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.signal.Signal;

public class FollowPathCommand extends SequenceCommand<Entity> {

    public Array<IntVector2> path;
    public boolean costsMP;

    /**
     * Optional. It is read only while prepare builds the children, so it must be set before the
     * command starts to receive per-tile callbacks.
     */
    private Consumer<IntVector2> tileChangeListener;

    public FollowPathCommand(Entity actor, Array<IntVector2> path, boolean costsMP) {
        super(actor);

        this.costsMP = costsMP;
        this.path = path;

        setActor(actor);

		startedSignal.add(this::prepare);
    }

	private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
		if(actor == null) {
			throw new NullPointerException("Actor needs to be set before assigning a path.");
		}

		// An empty path makes get(0) throw. A single-node path adds no moves but still runs the
		// sound, cover, idle and cost steps.
		IntVector2 previous = path.get(0);
		int previousDirection = actor.direction;

		// Drops any earlier children so the chain is rebuilt from the current path each time the
		// command starts.
		commands.clear();

        addCommand(Queries.animations.getWalkAnimationCommand(actor));

        addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "Walk")));

        if(actor.entityType == Entity.EntityType.Undead) {
            addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "Idle")));
        }

		for(int i = 1; i < path.size; i++) {
			IntVector2 node = path.get(i);

			int direction = Queries.tiles.getTileDirection(previous.x, previous.y, node.x, node.y);
			// Compares against the previous step's heading, which starts as the actor's own
			// direction. Straight runs therefore add no turn commands.
			if(direction != previousDirection) {
                addCommand(new ChangeDirectionCommand(actor, direction));
				addCommand(new ChangeUnitAnimationCommand(actor, UnitAnimationView.byOrdinal(direction), false, false));
			}
			IntVector2 delta = Queries.tiles.getDeltaForDirection(direction);

			float duration = Queries.entities.getMoveByTileDuration(actor, delta);

			Command tileCommand = null;

			// The first step also moves, in parallel, by the gap between the actor's tile-grid
			// position and its pixel x, y, so any offset is closed during the first move. Example:
			// with tileX 3 and a tile width of 32, the target is 96; at x 90 it moves 6 more
			// pixels.
			if(i == 1) {
				float tX = actor.tileX * MapRenderer.TILE_WIDTH - actor.x;
				float tY = actor.tileY * MapRenderer.TILE_HEIGHT - actor.y;

				tileCommand = new ParallelCommand<Entity>(actor,
						new MoveByTileCommand(actor, delta.x, delta.y, duration, MoveByTileCommand.EaseMode.EaseIn),
						new MoveByCommand(actor, tX, tY, duration));
			} else if(i == path.size - 1) {
				// A two-node path has only i equal to 1, so it takes the ease-in branch and gets
				// no ease-out step.
				tileCommand = new MoveByTileCommand(actor, delta.x, delta.y, duration, MoveByTileCommand.EaseMode.EaseOut);
			} else {
				tileCommand = new MoveByTileCommand(actor, delta.x, delta.y, duration);
			}

			addCommand(tileCommand);

			if(tileChangeListener != null) {
				// node is a new local on each pass, so each callback receives the tile reached by
				// that step.
				addCommand(new RunnableCommand( () -> tileChangeListener.accept(node) ));
			}

			previous = node;
			previousDirection = direction;
		}
		// The entity has reached the end, now update cover status and idle animation
		IntVector2 finalNode = path.peek();
		// Cover is judged at the last path node, where the actor ends up.
		boolean inCover = Queries.entities.isEntityInCoverAt(finalNode.x, finalNode.y);

        addCommand(new StopSoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "Walk")));
        addCommand(new ChangeInCoverStatusCommand(actor, inCover));
        addCommand(Queries.animations.getIdleAnimationCommand(actor, finalNode.x, finalNode.y));

        // One CurrentMovePoints is spent for the whole path, whatever its length, and a Move
        // action is recorded.
        if(costsMP) {
            addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentMovePoints, -1));
            addCommand(new AddActionCommand(actor, Entity.ActionType.Move));
        }

        setActor(actor);
        setTimeLine(getTimeLine());
    }

    public void setTileChangeListener(Consumer<IntVector2> tileChangeListener) {
        this.tileChangeListener = tileChangeListener;
    }

    @Override
    public String toString() {
        return "FLW-PATH";
    }
}
