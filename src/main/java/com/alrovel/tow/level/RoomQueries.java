/*
 * Read-only queries on a room: its name, tile bounds, whether it holds a layer, and lookup of its
 * tile, wall and collision layers.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.math.IntRectangle;
import com.alrovel.pulp.game.scene.RoomLayerType;

public interface RoomQueries {
    String getName();

    boolean isTileInBounds(int x, int y, int z);
    IntRectangle getTileBounds(IntRectangle into, int depth);
    boolean hasLayer(RoomLayer<?> layer);
    TileLayer getTileLayer(RoomLayerType layerType);
    WallLayer getWallLayer(int index);
    WallLayer getWallLayer(RoomLayerType layerType);
    CollisionLayer getCollisionLayer();
}
