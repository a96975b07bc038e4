/*
 * Stores a room's floor tiles grouped by tile set and then by tile-set coordinate, each group
 * listing the tile positions that use it, and stages edits in a TileLayerQueue. Editors call
 * queueAddTile and queueRemoveTile. flushQueue then replays the queue through addTile and
 * removeTile, which change layerData. Until then, findTileSetXYForTileXY and getBinaryMaskForXY
 * combine committed tiles with queued edits, so they already see pending changes.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.alrovel.game.graphics.voxel.VoxelTilePosition;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.graphics.scene.TileLayerData;

public class TileLayer extends TileableRoomLayer<TileLayerData> {
    private final TileLayerQueue queue = new TileLayerQueue();

    TileLayer(TileLayerData layerData, RoomQueries roomQueries) {
        // Fixes the tile width and height of this layer at 16.
        super(layerData, 16, 16, roomQueries);
    }

    public void forEach(Consumer<VoxelTilePosition> action) {
        layerData.forEach(action);
    }

    public void forEach(BiConsumer<VoxelTileSet, TileLayerData.SetTiles> action) {
        layerData.forEach(action);
    }

    @Override
    protected void forEachTilePosition(Consumer<IntVector2> tileXY) {
        layerData.forEach(tile -> tileXY.accept(tile.position));
    }

    public void copyFromLayer(TileLayer layer) {
        throw new RuntimeException("implement me!");
    }

    @Override
    public void compact() {
        // Walks both lists backwards so removeIndex does not shift entries not yet visited. Empty
        // tile groups are dropped first, then any set left with no groups.
        for (int i = layerData.sets.size-1; i >= 0; i--) {
            for (int j = layerData.sets.get(i).tiles.size-1; j >= 0; j--) {
                if (layerData.sets.get(i).tiles.get(j).tilesXY.size == 0) {
                    layerData.sets.get(i).tiles.removeIndex(j);
                }
            }
            if (layerData.sets.get(i).tiles.size == 0) {
                layerData.sets.removeIndex(i);
            }
        }
    }

    public void renderSceneView(Batch batch) {
        queue.renderSceneView(batch, this);
    }

    public void queueAddTile(VoxelTileSet tileSet, IntVector2 setXY, int x, int y, int height) {
        queue.addTile(tileSet, setXY, x, y, height);
    }

    public void queueRemoveTile(int x, int y) {
        queue.removeTile(x, y);
    }

    public void forEachInQueue(TileLayerQueue.ItemConsumer consumer) {
        queue.forEach(consumer);
    }

    public boolean flushQueue() {
        return queue.flush(this);
    }

    public TileLayerQueue getQueue() {
        return queue;
    }

    void addTile(VoxelTileSet tileSet, IntVector2 setXY, IntVector2 tileXY, int tileHeight) {
        // Out-of-bounds tiles are dropped without notice, and this also applies to queued
        // additions replayed by a flush.
        if (!canAddTile(tileXY.x, tileXY.y, tileHeight)) return;

        // check for existing tile in this tile position and remove it
        removeTileForXY(tileXY);

        // find or add tileset
        TileLayerData.Set set = findTilesForTileSet(tileSet);
        // Sets are matched by tile set name, and a new set is appended when none exists.
        if (set == null) {
            set = addTileSet(tileSet);
        }

        // find or create set tiles for set
        TileLayerData.SetTiles tiles = findTilesForXY(set, setXY);
        // Likewise, a tile group for setXY is created on first use.
        if (tiles == null) {
            tiles = addTiles(set, setXY);
        }

        VoxelTilePosition tile = new VoxelTilePosition();
        tile.position.set(tileXY);
        tiles.tilesXY.add(tile);
    }

    void removeTile(IntVector2 tileXY) {
        removeTileForXY(tileXY);
    }

    /**
     * Removes the tile at tileXY by copying the last position of its group into the matched entry
     * and dropping the last entry, so order inside a group is not kept. Only the first match is
     * removed, and the loop returns straight after changing the list, giving back the set that
     * held the tile, or null.
     */
    private TileLayerData.Set removeTileForXY(IntVector2 tileXY) {
        for (TileLayerData.Set set : layerData.sets) {
            for (TileLayerData.SetTiles tiles : set.tiles) {
                for (VoxelTilePosition xy : tiles.tilesXY) {
                    if (xy.position.equals(tileXY)) {
                        int length = tiles.tilesXY.size;
                        xy.position.set(tiles.tilesXY.get(length-1).position);
                        tiles.tilesXY.removeIndex(length-1);
                        return set;
                    }
                }
            }
        }
        return null;
    }

    private TileLayerData.Set findTilesForTileSet(VoxelTileSet tileSet) {
        for (TileLayerData.Set sets : layerData.sets) {
            if (sets.setName.equals(tileSet.getName())) {
                return sets;
            }
        }
        return null;
    }

    private TileLayerData.SetTiles findTilesForXY(TileLayerData.Set set, IntVector2 setXY) {
        for (TileLayerData.SetTiles tiles : set.tiles) {
            if (tiles.setXY.equals(setXY)) {
                return tiles;
            }
        }
        return null;
    }

    private TileLayerData.Set addTileSet(VoxelTileSet tileSet) {
        TileLayerData.Set set = new TileLayerData.Set(tileSet);
        layerData.sets.add(set);
        return set;
    }

    private TileLayerData.SetTiles addTiles(TileLayerData.Set set, IntVector2 setXY) {
        TileLayerData.SetTiles tiles = new TileLayerData.SetTiles();
        tiles.setXY.set(setXY);
        set.tiles.add(tiles);
        return tiles;
    }

    public boolean findTileSetXYForTileXY(int tileX, int tileY, BiConsumer<VoxelTileSet, IntVector2> consumer) {
        // Queued additions are searched first, and if one matches, the committed tiles are not
        // searched. Returns true once the consumer has been called. Removal items in the queue
        // fail the add check and are passed over.
        return Box.withBoolean(match -> {
            match.set(false);
            forEachInQueue((tileSet, setXY, tileXY, add) -> {
                if (tileXY.equals(tileX, tileY) && add) {
                    consumer.accept(tileSet, setXY);
                    match.set(true);
                }
            });
            if (match.get()) {
                return;
            }
            forEach((set, tiles) -> {
                Iterables.forEach(tiles.tilesXY, tileXY -> {
                    if (tileXY.position.equals(tileX, tileY)) {
                        consumer.accept(set, tiles.setXY);
                        match.set(true);
                    }
                });
            });
        });
    }

    public int getBinaryMaskForXY(int tileX, int tileY) {
        // Builds a 3 by 3 neighbourhood mask around the tile using bit y*3+x, where x and y are
        // the offsets plus 1. The tile itself is bit 4, and the tile at (tileX+1, tileY-1) is bit
        // 2, value 4. The result lies in 0 to 511.
        return Box.withInteger(mask -> {
            mask.set(0);
            forEachTilePosition(tileXY -> {
                int x = 1 + tileXY.x - tileX;
                int y = 1 + tileXY.y - tileY;
                if (MathUtilsExt.contains(x, 0, 2) && MathUtilsExt.contains(y, 0, 2)) {
                    int bit = 1 << (y * 3 + x);
                    mask.set(mask.get() | bit);
                }
            });
            // Queued edits run after committed tiles, so a pending addition sets its bit and a
            // pending removal clears it.
            forEachInQueue((tileSet, setXY, tileXY, add) -> {
                int x = 1 + tileXY.x - tileX;
                int y = 1 + tileXY.y - tileY;
                if (MathUtilsExt.contains(x, 0, 2) && MathUtilsExt.contains(y, 0, 2)) {
                    int bit = 1 << (y * 3 + x);
                    if (add) {
                        mask.set(mask.get() | bit);
                    } else {
                        mask.set(mask.get() & ~bit);
                    }
                }
            });
        });
    }
}
