/*
 * Stores wall tiles as per-height sets in the layer data and mirrors each one into a WallGrid,
 * which answers the height and visibility queries. addWall and removeWall keep the sets and the
 * grid in step, and a cell is always cleared before it is filled again. The mask methods read the
 * eight neighbours of a tile from the grid and pack them into integers indexed row by row. compact
 * drops sets emptied by removals, and fillNonExistingWalls reports grid cells that hold no wall.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.scene.WallGridData;
import com.alrovel.pulp.game.scene.WallLayerData;

public class WallLayer extends TileableRoomLayer<WallLayerData> {

    private final WallGrid grid;
    /**
     * Height the grid reports for a cell with no wall; the mask methods pass it as the default so
     * empty cells can be told apart from real heights.
     */
    static final int EMPTY_GRID_HEIGHT = WallGrid.EditType.Empty.getHeight();


    WallLayer(WallLayerData layerData, WallGridData gridData, RoomQueries roomQueries) {
        super(layerData, 16, 16, roomQueries);
        this.grid = new WallGrid(gridData);
    }

    public void forEach(BiConsumer<WallLayerData.Set, WallLayerData.SetTile> action) {
        layerData.forEach(action);
    }

    @Override
    protected void forEachTilePosition(Consumer<IntVector2> tileXY) {
         // The consumer gets the stored position object itself, so changing it would move the
         // tile.
         layerData.forEach((set, tile) -> tileXY.accept(tile.position));
    }

    @Override
    public void compact() {
        // Walks backwards so removeIndex only shifts entries that have already been checked.
        for (int i = layerData.sets.size - 1; i >= 0; i--) {
            if (layerData.sets.get(i).tiles.size == 0)
                layerData.sets.removeIndex(i);
        }
    }

    public WallGridData getGridData() { return grid.getData(); }

    /* Walls */
    public void addWall(IntVector2 tileXY, int height) {
        if (!this.canAddTile(tileXY.x, tileXY.y, 0))
            return;

        // Clearing the cell first keeps each position in at most one set, even when a wall changes
        // height.
        removeWallForXY(tileXY);

        WallLayerData.Set set = findWallsForHeight(height);
        if (set == null)
            set = addWallSet(height);
        WallLayerData.SetTile tile = new WallLayerData.SetTile();
        tile.position.set(tileXY);
        set.tiles.add(tile);

        // Clears any grid entry at the cell, even one no set tile held, before registering the new
        // tile under the layer's sort index.
        grid.remove(tile.position);
        grid.add(layerData.sortIndex, set, tile);
    }

    public void addWall(IntVector2 tileXY, WallGrid.EditType type) {
        // Empty stands for no wall, so it is ignored rather than stored; removeWall is how a wall
        // is deleted.
        if (type == WallGrid.EditType.Empty)
            return;
        addWall(tileXY, type.getHeight());
    }

    public void removeWall(IntVector2 tileXY) {
        removeWallForXY(tileXY);
    }

    private WallLayerData.Set removeWallForXY(IntVector2 tileXY) {
        for (WallLayerData.Set set : layerData.sets) {
            for (WallLayerData.SetTile tile : set.tiles) {
                if (tile.position.equals(tileXY)) {
                    grid.remove(tileXY);
                    // Swap-remove: the last tile's position overwrites the match and the last
                    // entry is dropped, so order within the set changes. A set left empty stays
                    // until compact runs. Returning at once means the loop never continues over
                    // the changed list.
                    tile.position.set(set.tiles.get(set.tiles.size-1).position);
                    set.tiles.removeIndex(set.tiles.size-1);
                    return set;
                }
            }
        }
        return null;
    }

    private WallLayerData.Set findWallsForHeight(int height) {
        for (WallLayerData.Set set : layerData.sets)
            if (set.height == height)
                return set;
        return null;
    }

    private WallLayerData.Set addWallSet(int height) {
        WallLayerData.Set set = new WallLayerData.Set();
        set.height = height;
        layerData.sets.add(set);
        return set;
    }

    public int getHeightBelowTile(int tileX, int tileY, int defaultHeightForEmptyTile) {
        return grid.getHeightBelowTile(tileX, tileY, defaultHeightForEmptyTile);
    }

    public int getWallHeightForXY(int tileX, int tileY, int defaultHeightForEmptyTile) {
        return grid.getWallHeightForXY(tileX, tileY, defaultHeightForEmptyTile);
    }

    public boolean isWallVisibleForXY(int tileX, int tileY, int height) {
        return grid.isWallVisibleForTile(tileX, tileY, height);
    }

    public int getFrontBinaryMaskForXY(int tileX, int tileY, int height) {
        // Bit (y+1)*3+(x+1) marks a neighbour, so the centre is bit 4 (0x10) and is always set;
        // for example x=1, y=-1 sets bit 2 and x=-1, y=1 sets bit 6.
        int mask = 0x10;
        for (int y = -1; y < 2; y++) {
            for (int x = -1; x < 2; x++) {
                if (x == 0 && y == 0)
                    continue;
                int h = grid.getWallHeightForXY(tileX + x, tileY + y, EMPTY_GRID_HEIGHT);
                // An empty neighbour is treated as taller than this tile, so its bit is always
                // set.
                if (h == EMPTY_GRID_HEIGHT)
                    h = height + 1;
                if (h > 0 && h > height) {
                    int b = 1 << (y+1) * 3 + (x+1);
                    mask |= b;
                }
            }
        }
        return mask;
    }

    public int getChasmFrontBinaryMaskForXY(int tileX, int tileY, int height) {
        int mask = 0x10;
        for (int y = -1; y < 2; y++) {
            for (int x = -1; x < 2; x++) {
                if (x == 0 && y == 0)
                    continue;
                int h = grid.getWallHeightForXY(tileX + x, tileY + y, EMPTY_GRID_HEIGHT);
                // Only chasm neighbours (negative height) deeper than the given height count;
                // empty cells are skipped.
                if (h != EMPTY_GRID_HEIGHT && h < 0) {
                    if (h < height) {
                        int b = 1 << (y+1) * 3 + (x+1);
                        mask |= b;
                    }
                }
            }
        }
        return mask;
    }

    public int getFloorBinaryMaskForXY(int tileX, int tileY) {
        int height = grid.getWallHeightForXY(tileX, tileY, EMPTY_GRID_HEIGHT);
        // Only floor tiles (height 0) get a mask; any other tile returns 0, which a floor mask can
        // never equal because bit 4 is always set.
        if (height != 0)
            return 0;

        int mask = 0x10;
        for (int y = -1; y < 2; y++) {
            for (int x = -1; x < 2; x++) {
                if (x == 0 && y == 0)
                    continue;
                int h = grid.getWallHeightForXY(tileX + x, tileY + y, EMPTY_GRID_HEIGHT);
                if (h == EMPTY_GRID_HEIGHT)
                    h = 0;
                if (h > 0) {
                    int b = 1 << (y+1) * 3 + (x+1);
                    mask |= b;
                }
            }
        }
        return mask;
    }

    public int getFloorTernaryMaskForXY(int tileX, int tileY) {
        int height = grid.getWallHeightForXY(tileX, tileY, EMPTY_GRID_HEIGHT);
        if (height != 0)
            return 0;

        // Two bits per neighbour at position 2*index: 2 for a wall, 1 for a chasm, 0 for floor or
        // empty; the centre pair stays zero. For example, a wall at x=1, y=0 has index 5 and adds
        // 2<<10 = 0x800.
        int mask = 0x0;
        for (int y = -1; y < 2; y++) {
            for (int x = -1; x < 2; x++) {
                if (x == 0 && y == 0)
                    continue;
                int h = grid.getWallHeightForXY(tileX + x, tileY + y, EMPTY_GRID_HEIGHT);
                if (h == EMPTY_GRID_HEIGHT)
                    h = 0;
                int b = h > 0 ? 2 : (h < 0 ? 1 : 0);
                b <<= 2*((y+1) * 3 + (x+1));
                mask |= b;
            }
        }
        return mask;
    }

    public int getTopBinaryMaskForXY(int tileX, int tileY) {
        int height = grid.getWallHeightForXY(tileX, tileY, EMPTY_GRID_HEIGHT);
        if (height == 0)
            return 0;

        int mask = 0x10;
        for (int y = -1; y < 2; y++) {
            for (int x = -1; x < 2; x++) {
                if (x == 0 && y == 0)
                    continue;
                int h = grid.getWallHeightForXY(tileX + x, tileY + y, EMPTY_GRID_HEIGHT);
                // Empty neighbours are treated as the same height, so they join this tile's top
                // surface.
                if (h == EMPTY_GRID_HEIGHT)
                    h = height;
                if (h > 0 && h == height) {
                    int b = 1 << (y+1) * 3 + (x+1);
                    mask |= b;
                }
            }
        }
        return mask;
    }

    public int getTopBinaryMaskForChasmXY(int tileX, int tileY) {
        int h = grid.getWallHeightForXY(tileX, tileY, EMPTY_GRID_HEIGHT);
        // Chasm edges are drawn only on floor tiles; each bit marks a neighbour with a negative
        // height.
        if (h != 0)
            return 0;
        int mask = 0x10;
        for (int y = -1; y < 2; y++) {
            for (int x = -1; x < 2; x++) {
                if (x == 0 && y == 0)
                    continue;
                h = grid.getWallHeightForXY(tileX + x, tileY + y, EMPTY_GRID_HEIGHT);
                if (h != EMPTY_GRID_HEIGHT && h < 0) {
                    int b = 1 << (y+1) * 3 + (x+1);
                    mask |= b;
                }
            }
        }
        return mask;
    }

    public void fillNonExistingWalls(int x, int y, int width, int height, int extendBorderX, int extendBorderY, Consumer<IntVector2> consumer) {
        // The inputs are doubled before scanning, and the border is subtracted once from the
        // origin and added twice to the size, so it grows equally on every side. For example, x=1,
        // width=3, extendBorderX=1 scans columns 0 through 9.
        IntRectangle bounds = new IntRectangle(x * 2, y * 2, width * 2, height * 2);
        bounds.orig.sub(extendBorderX * 2, extendBorderY * 2);
        bounds.dims.add(extendBorderX * 4, extendBorderY * 4);
        // One vector is reused for every callback, so a consumer that keeps a position must copy
        // it.
        IntVector2 tmpIVec2 = new IntVector2();

        for (int tileY = bounds.orig.y; tileY < (bounds.orig.y + bounds.dims.y); tileY++) {
            for (int tileX = bounds.orig.x; tileX < (bounds.orig.x + bounds.dims.x); tileX++) {
                int h = grid.getWallHeightForXY(tileX, tileY, EMPTY_GRID_HEIGHT);
                if (h == EMPTY_GRID_HEIGHT)
                    consumer.accept(tmpIVec2.set(tileX, tileY));
            }
        }
    }
}
