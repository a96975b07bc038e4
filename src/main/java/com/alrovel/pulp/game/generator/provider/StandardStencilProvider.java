/*
 * Assigns a RoomStencil to every room reachable from the Start room, using a depth-first walk over
 * neighbours. For each room it draws random stencils of the room's type from the named set until
 * one's supported connection mask covers the requested mask and its rotation and mirroring pass
 * the StencilConfiguration for its name. Only the first maxMainRooms Main requests keep that type;
 * later ones are searched as Standard, and the level instance is told when a room's type changes.
 * populateWithStencils resets the per-run state, so one provider can fill several levels in turn.
 */
package com.alrovel.pulp.game.generator.provider;

import com.badlogic.gdx.graphics.g2d.PixmapTransform;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelStencilInstance;
import com.alrovel.pulp.game.generator.RoomStencilInstance;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.assets.Stencils;

/**
 * the standard stencil provider
 * starts at the start room and walks the neighbours,
 * assigning each room a random stencil from the set
 * that supports its requested connections and
 * respects the per-stencil configuration
 */
public class StandardStencilProvider implements RoomStencilProvider {

	/**
	 * Transform rules for one stencil name; they apply only to stencils whose getName equals id,
	 * and stencils without an entry accept any rotation or mirror.
	 */
	@JsonSerializable
	public static class StencilConfiguration {

		@JsonSerialize
		public String id = "id";

		@JsonSerialize
		public boolean allowRotated = true;

		@JsonSerialize
		public boolean allowXMirroring = true;

		@JsonSerialize
		public boolean allowYMirroring = false;

	}

	@JsonSerializable
	public static class RandomStencilProviderConfig {

		@JsonSerialize(name = "stencil-configurations", array = @JsonArray(StencilConfiguration.class))
		public Array<StencilConfiguration> stencilConfigurations = new Array<>();

	}

	protected Array<RoomStencilInstance> alreadyPopulated = new Array<>();

	protected RandomStencilProviderConfig config;
	/**
	 * Built once by setup from config; when two configurations share an id, the later one replaces
	 * the earlier.
	 */
	protected ObjectMap<String, StencilConfiguration> configurationById = new ObjectMap<>();

	/**
	 * Counts Main requests in the current run; getStencil compares it with maxMainRooms, and
	 * populateWithStencils sets it back to zero.
	 */
	protected int mainRoomsAssigned = 0;
	protected int maxMainRooms = 1;

	public StandardStencilProvider( RandomStencilProviderConfig config ) {
		this.config = config;
		setup();
	}

	protected void setup() {
		for ( int i = 0; i < config.stencilConfigurations.size; i++ ) {
            StencilConfiguration configuration = config.stencilConfigurations.get( i );
            configurationById.put( configuration.id, configuration );
        }
	}

	@Override
	public void populateWithStencils( String set, LevelStencilInstance levelInstance, RandomNumbers random ) {
		alreadyPopulated.clear();
		mainRoomsAssigned = 0;
		RoomStencilInstance startRoom = levelInstance.getRoomStencilInstances(RoomStencil.RoomStencilType.Start).first();
		RoomStencil stencil = getStencil( startRoom.getType(), set, startRoom.getRequestedConnectionMask(), random );
		startRoom.setStencil(stencil);
		populateRoom( set, startRoom, levelInstance, random );
	}

	protected void populateRoom( final String set, RoomStencilInstance parent, final LevelStencilInstance levelInstance, final RandomNumbers random ) {
	    alreadyPopulated.add(parent);
		// Rooms that already hold a stencil are skipped, which stops the recursion from revisiting
		// rooms reachable along more than one path.
		parent.forEachNeighbour( ( room, neighbour ) -> {
			if ( room.getStencil() != null ) {
				return;
            }

            RoomStencil.RoomStencilType previousType = room.getType();

			RoomStencil stencil = getStencil(room.getType(), set, room.getRequestedConnectionMask(), random);
            room.setStencil( stencil );

            // getStencil may have demoted a Main request to Standard; the level instance is then
            // updated so it can account for the room's new type.
            if ( stencil.getType() != previousType ) {
                levelInstance.updateStencilType( room );
            }

            // continue setting it up
            populateRoom( set, room, levelInstance, random );
		});
	}

	protected RoomStencil getStencil( RoomStencil.RoomStencilType type, String set, int requestedMask, RandomNumbers random ) {

	    // The quota is counted when the stencil is requested: with maxMainRooms 1, the first Main
	    // request keeps its type and the second is searched as Standard.
	    if ( type == RoomStencil.RoomStencilType.Main ) {
	        if ( mainRoomsAssigned == maxMainRooms ) {
	            type = RoomStencil.RoomStencilType.Standard;
            } else {
                mainRoomsAssigned++;
            }
        }

		RoomStencil stencil;
		int foundMask;
		boolean valid = true;

		int count = 0;
		do {
            stencil = Stencils.nextRoomStencil(type, set, random);
            foundMask = stencil.getSupportedConnectionMask();
            valid = true;

            count++;
            // After 1000 draws the search gives up and returns the latest draw, which has not been
            // checked against the mask or the configuration.
            if ( count > 1000 ) {
				PulpHero.log.error("Can't find a matching stencil for requested mask {}", requestedMask);
				break;
            }

            StencilConfiguration configuration = configurationById.get( stencil.getName() );
            if ( configuration != null ) {
                if ( !configuration.allowRotated && stencil.getRotate() != PixmapTransform.Rotate.None ) {
                    valid = false;
                }
                if ( !configuration.allowXMirroring && stencil.getMirror() == PixmapTransform.Mirror.X ) {
                    valid = false;
                }
                if ( !configuration.allowYMirroring && stencil.getMirror() == PixmapTransform.Mirror.Y ) {
                    valid = false;
                }
            }

        } while ( ( foundMask & requestedMask ) != requestedMask || !valid );

		PulpHero.log.info("Using room stencil: {} ({},{})", stencil.getName(), stencil.getMirror(), stencil.getRotate() );
		return stencil;
	}
}
