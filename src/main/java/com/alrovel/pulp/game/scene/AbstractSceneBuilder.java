/*
 * Computes the integer bounding rectangle that covers every room, using tile layers, collision
 * layers or both.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;

public abstract class AbstractSceneBuilder {

    /**
     * Tile positions are halved by integer division, so (5,7) becomes (2,3), while collision
     * positions are used unchanged. The first point seeds a 1x1 rectangle, because the area is
     * zero until then; each later point extends it. For example, tiles at (4,6) and then (10,2)
     * give an origin of (2,3), which is then extended to include (5,1). If neither flag is set or
     * there are no points, the result is an empty rectangle.
     */
    public static IntRectangle calculateSceneBounds(Array<RoomData> rooms, boolean includeTileLayers, boolean includeCollisionLayers) {
        IntRectangle sceneBounds = new IntRectangle();

        if (includeTileLayers) {
            Iterables.forEach(rooms, room -> {
                Iterables.forEach(room.tileLayers, tileLayer -> {
                    tileLayer.forEach(tile -> {
                        if (sceneBounds.area() == 0) {
                            sceneBounds.orig.set(tile.position.x / 2, tile.position.y / 2);
                            sceneBounds.dims.set(IntVector2.ONE);
                        } else
                            sceneBounds.extend(tile.position.x / 2, tile.position.y / 2);
                    });
                });
            });
        }
        if (includeCollisionLayers) {
            Iterables.forEach(rooms, room -> {
                room.collisionLayer.forEachCollisionTile((type, tilePosition) -> {
                    if (sceneBounds.area() == 0) {
                        sceneBounds.orig.set(tilePosition);
                        sceneBounds.dims.set(IntVector2.ONE);
                    } else
                        sceneBounds.extend(tilePosition);
                });
            });
        }
        return sceneBounds;
    }


}
