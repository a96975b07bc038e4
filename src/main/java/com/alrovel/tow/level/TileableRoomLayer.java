/*
 * Base for room layers laid out on a tile grid: it holds the tile size and asks RoomQueries
 * whether tiles fit the room. Subclasses supply forEachTilePosition, which getTileExtends uses to
 * build the tiles' bounding rectangle.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.scene.RoomLayerData;

public abstract class TileableRoomLayer<T extends RoomLayerData> extends RoomLayer<T> {
    protected final int tileWidth;
    protected final int tileHeight;

    private final RoomQueries roomQueries;

    TileableRoomLayer(T layerData, int tileWidth, int tileHeight, RoomQueries roomQueries) {
        super(layerData);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.roomQueries = roomQueries;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    /**
     * The tile's height moves the bounds check down, so tile (5, 10) at height 2 is tested at (5,
     * 8).
     */
    boolean canAddTile(int tileX, int tileY, int tileHeight) { return roomQueries.isTileInBounds(tileX, tileY-tileHeight, tileWidth); }

    public IntRectangle getBounds(IntRectangle out) {
        return roomQueries.getTileBounds(out, tileWidth);
    }

    public IntRectangle getTileExtends(IntRectangle out) {
        // With no tiles, the result has zero size and its origin is left as passed in. The first
        // tile sets a 1 by 1 rectangle, and later tiles extend it.
        out.dims.set(IntVector2.ZERO);
        forEachTilePosition(tileXY -> {
            if (out.area() == 0) {
                out.orig.set(tileXY);
                out.dims.set(IntVector2.ONE);
            } else {
                out.extend(tileXY);
            }
        });
        return out;
    }

    protected abstract void forEachTilePosition(Consumer<IntVector2> tileXY);
}
