/*
 * Assigns stencils the same way as StandardStencilProvider, but starts the neighbour walk from the
 * first Main room instead of the Start room. The Start room gets no stencil up front and is filled
 * only if populateRoom reaches it.
 */
package com.alrovel.pulp.game.generator.provider;

import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.generator.LevelStencilInstance;
import com.alrovel.pulp.game.generator.RoomStencilInstance;
import com.alrovel.pulp.game.generator.assets.RoomStencil;

/**
 * Starts populating from the first main room instead of the start room.
 */
public class OutdoorStencilProvider extends StandardStencilProvider {

    public OutdoorStencilProvider(RandomStencilProviderConfig config) {
        super(config);
    }

    @Override
    public void populateWithStencils(String set, LevelStencilInstance levelInstance, RandomNumbers random) {
        alreadyPopulated.clear();
        mainRoomsAssigned = 0;
        // The counters are reset before the pick, so getStencil counts this room against
        // maxMainRooms. With the default of 1, every Main room reached later is demoted to
        // Standard.
        RoomStencilInstance startRoom = levelInstance.getRoomStencilInstances(RoomStencil.RoomStencilType.Main).first();
        RoomStencil stencil = getStencil( startRoom.getType(), set, startRoom.getRequestedConnectionMask(), random );
        startRoom.setStencil(stencil);
        populateRoom( set, startRoom, levelInstance, random );
    }

}
