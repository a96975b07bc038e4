/*
 * Spreads an effect over a circle of map tiles that can widen each turn, handing each newly
 * covered tile to the subclass's apply and queuing the commands it returns. The constructor works
 * out every tile the effect will ever cover as one list, and growIndices marks where each turn's
 * slice begins. activate runs the first slice and notifyOfNewTurn runs the later ones. Tiles
 * already run are remembered so isAffected can answer for them, and the same index ranges drive
 * the animation.
 */
package com.alrovel.pulp.gameplay.logic.area;

import java.util.Arrays;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.AreaEffectAnimation;
import com.alrovel.pulp.gameplay.animation.effects.TilesAreaEffect;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.teo.IntervalTEO;
import com.alrovel.pulp.gameplay.logic.teo.TurnExpiringObject;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public abstract class AreaEffect extends TurnExpiringObject implements IntervalTEO {

	public static class AreaEffectResponse {
		public Command command;
		public IntVector2 tile;

		public AreaEffectResponse(Command command, IntVector2 tile) {
			this.command = command;
			this.tile = tile;
		}
	}

	public enum AreaEffectType {
		OnEnter, OnIdle, OnEnterAndIdle
	}

	private AreaEffectType type = AreaEffectType.OnEnterAndIdle;
	private int growAmount;
	private int[] growIndices;
	private TilesAreaEffect tilesAreaEffect;
	private Array<IntVector2> currentEffectArea = new Array<IntVector2>();
	private AreaEffectAnimation animation;
	protected Entity actor;

	public AreaEffect(String effectId, IntVector2 position, int duration, int growAmount, int startRadius,
			Turn owningTurn, AreaEffectType type, Entity actor) {
		super(duration, owningTurn);
		this.type = type;
		this.growAmount = growAmount;
		this.actor = actor;

		// Holds one boundary per turn plus a closing one, so slice i is [growIndices[i],
		// growIndices[i+1]). Example: duration 3 with rings of 5, 8 and 12 new tiles gives {0, 5,
		// 13, 25}.
		growIndices = new int[duration + 1];
		Array<IntVector2> allTiles = new Array<IntVector2>();
		if (growAmount > 0) {
			for (int i = 0; i < duration; i++) {
				growIndices[i] = allTiles.size;

				if (i == 0) {
					allTiles.addAll(Queries.tiles.getTilesInCircle(position.x, position.y, startRadius, false, null));
				} else {
					// Passes the tiles gathered so far, along with the wider radius startRadius +
					// i * growAmount.
					allTiles.addAll(Queries.tiles.getTilesInCircle(position.x, position.y, startRadius + i
							* growAmount, false, allTiles));
				}
			}
			growIndices[growIndices.length - 1] = allTiles.size;
		} else {
			allTiles.addAll(Queries.tiles.getTilesInCircle(position.x, position.y, startRadius, false, null));
			// Without growth the first slice holds every tile.
			Arrays.fill(growIndices, 1, growIndices.length, allTiles.size);
		}

		tilesAreaEffect = new TilesAreaEffect(allTiles);
		animation = new AreaEffectAnimation(tilesAreaEffect,
				PulpHero.areaEffectGroups.getEffectById(effectId));
	}

	@Override
	public void notifyOfNewTurn(Turn turn) {
		// There is no further slice on the last turn, and without growth activate has already run
		// every tile.
		if (getDurationLeft() == 1 || growAmount == 0)
			return;

		// Age is offset by one because activate runs slice 0. In the example above, the first new
		// turn runs tiles 5 to 12.
		int age = getAge() + 1;
		activateTiles(growIndices[age], growIndices[age + 1]);
	}

	@Override
	public void activate() {
		activateTiles(0, growIndices[1]);
	}

	@Override
	public void deactivate() {
		animation.stop();
	}

	public void cancel() {
		animation.stop();
	}

	/**
	 * Scans only the tiles activated so far, not the whole precomputed area.
	 */
	public boolean isAffected(int tileX, int tileY) {
		for (int i = 0; i < currentEffectArea.size; i++) {
			IntVector2 tile = currentEffectArea.get(i);
			if (tile.equals(tileX, tileY)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Applies each tile in [startIndex, endIndex) and records it as affected. All non-null
	 * responses are queued as one sequence, and nothing is queued when no tile gave a response.
	 */
	protected void activateTiles(int startIndex, int endIndex) {
		animation.start(startIndex, endIndex);

		SequenceCommand newActivations = new SequenceCommand<>(null);
		for (int i = startIndex; i < endIndex; i++) {
			IntVector2 tile = tilesAreaEffect.getTiles().get(i);

			AreaEffectResponse response = apply(tile);
			if (response != null) {
				newActivations.addCommand(response.command);
			}

			currentEffectArea.add(tile);
		}

		if (newActivations.getChildren().size != 0) {
			Queries.getTacticalSimulation().enqueueCommand(newActivations);
		}

	}

	/**
	 * Applies the AreaEffect to a specific tile
	 * 
	 * @param affectedTile
	 * @return the response that represents the result of this application, or null
	 */
	public AreaEffectResponse apply(IntVector2 affectedTile) {
		// The entity may be null for an empty tile; the subclass's apply decides what that means.
		Entity entity = Queries.simulation.getEntityAtTile(affectedTile.x, affectedTile.y);
		return apply(entity, affectedTile);
	}

	/**
	 * Applies the AreaEffect on an entity located at a specific tile
	 * 
	 * @param entity
	 * @param affectedTile
	 * @return the response that represents the result of this application, or null
	 */
	public abstract AreaEffectResponse apply(Entity entity, IntVector2 affectedTile);
}
