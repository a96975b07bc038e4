/*
 * Holds a room layer's walls as sets of tile positions sharing one height, read from JSON, with
 * helpers to visit every tile and to move or clip them.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;

public class WallLayerData extends RoomLayerData {
    @JsonSerializable
    public static class Set {
        @JsonSerialize(name = "height")
        public int height;

        @JsonSerialize(name = "positions", array = @JsonArray(value = SetTile.class, ordered = false))
        public Array<SetTile> tiles = new Array<>();
    }

    @JsonSerializable
    public static class SetTile {
        @JsonSerialize(name = "tile")
        public IntVector2 position = new IntVector2();
    }

    @JsonSerialize(name = "wall-sets", array = @JsonArray(value = Set.class, ordered = false))
    public Array<Set> sets = new Array<>();

    /**
     * Shifts each tile inside clipBounds by tileOffset in place and deletes the rest; iterating
     * backwards keeps the remaining indices valid after removeIndex.
     */
    public void relocate(final IntVector2 tileOffset, final IntRectangle clipBounds) {
        for (int i = 0; i < sets.size; i++) {
            final Set set = sets.get(i);
            for (int j = set.tiles.size - 1; j >= 0; j--) {
                final SetTile tile = set.tiles.get(j);
                if (clipBounds.contains(tile.position)) {
                    tile.position.add(tileOffset);
                } else {
                    set.tiles.removeIndex(j);
                }
            }
        }
    }

    /**
     * Visits each set's tiles in stored order, passing the owning set with each tile.
     */
    public void forEach(final BiConsumer<Set, SetTile> action) {
        for (int i = 0; i < sets.size; i++) {
            final Set set = sets.get(i);
            for (int j = 0; j < set.tiles.size; j++) {
                action.accept(set, set.tiles.get(j));
            }
        }
    }

    @Override
    public void onJsonRead() {
        super.onJsonRead();
        if (layerType == RoomLayerType.UserDefined) {
            layerType = RoomLayerType.Walls;
        }
    }
}
