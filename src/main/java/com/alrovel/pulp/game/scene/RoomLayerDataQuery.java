/*
 * Reports a layer's content count; zero makes RoomLayerData.isEmpty true.
 */
package com.alrovel.pulp.game.scene;

public interface RoomLayerDataQuery {

    int getContentCount();

}
