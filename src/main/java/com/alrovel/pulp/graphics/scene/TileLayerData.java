/*
 * Room layer of voxel tiles, grouped first by tile set and then by the cell of that set (setXY)
 * that a group of placed positions uses. After a JSON read, each Set derives a numeric id from its
 * name, looks the set up in the loaded assets and drops tile groups it cannot place. Counting,
 * iteration and relocation run as nested loops over sets, groups and positions.
 */
package com.alrovel.pulp.graphics.scene;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelTilePosition;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.game.scene.RoomLayerDataQuery;
import com.alrovel.pulp.game.scene.RoomLayerType;
import com.alrovel.pulp.graphics.Graphics;

public class TileLayerData extends RoomLayerData implements RoomLayerDataQuery {

    @JsonSerializable
    public static class Set implements AnnotatedJsonObject {
        @JsonSerialize(name = "name")                                                                               public String setName;
        @JsonSerialize(array = @JsonArray(value = SetTiles.class, ordered = false))                                 public Array<SetTiles> tiles = new Array<>();
                                                                                                                    /**
                                                                                                                     * Not serialized; it is the key into
                                                                                                                     * Graphics.assets.tileSetData, set by the
                                                                                                                     * VoxelTileSet constructor or by onJsonRead.
                                                                                                                     */
                                                                                                                    public int setNameId;

        public Set() {
        }

        public Set(VoxelTileSet name) {
            this.setName = name.getName();
            this.setNameId = name.getResourceName().hashCode();
        }

        public int getContentCount() {
            int count = 0;
            for (SetTiles v : tiles) {
                count += v.tilesXY.size;
            }
            return count;
        }

        @Override
        public void onJsonWrite() {

        }

        @Override
        public void onJsonRead() {
            // The id is not stored in JSON, so it is recomputed from the name on every read.
            this.setNameId = CRC32.calculateString(setName).hashCode();

            // With no tile sets loaded, validation is skipped and every group is kept.
            if (Graphics.assets == null || Graphics.assets.tileSetData.size() == 0) return;

            VoxelTileSet set = Graphics.assets.tileSetData.get(this.setNameId);
            if (set == null) {
                Graphics.log.error("Unknown tile set {}, dropping layer data", setName);
                tiles.clear();
                return;
            }

            // Largest valid cell index: a set with 4 columns and 3 rows gives (3, 2), so a group
            // with setXY (4, 0) is removed.
            final IntVector2 size = new IntVector2(set.getColumns(), set.getRows()).sub(IntVector2.ONE);

            int setBadCount = 0;
            // Walks backwards so removeIndex does not shift entries that have not been visited
            // yet.
            for (int i = tiles.size - 1; i >= 0; --i) {
                SetTiles setTile = tiles.get(i);
                if (!setTile.setXY.inside(IntVector2.ZERO, size)) {
                    tiles.removeIndex(i);
                    ++setBadCount;
                }
            }
            if (setBadCount > 0) {
                Graphics.log.error("{} groups of tiles out of bounds of tile set {}, did it change?", setBadCount, setName);
            }
        }

        // custom "sets" for game logic, if `setName == specials01`
        public enum SpecialType {
            Delete(0, 0);
            public final int x, y;

            SpecialType(int x, int y) {
                this.x = x;
                this.y = y;
            }
        }

        public static boolean isSpecialType(String name) {
            return name.equals("specials01");
        }

        /**
         * True only for the specials01 set at the cell assigned to the type, for example Delete at
         * (0, 0).
         */
        public static boolean isSpecialType(String name, SpecialType type, IntVector2 xy) {
            return isSpecialType(name) && xy.equals(type.x, type.y);
        }
    }

    @JsonSerializable
    public static class SetTiles {
        @JsonSerialize(name = "set")                                                                                public IntVector2 setXY = new IntVector2();
        @JsonSerialize(name = "positions", array = @JsonArray(value = VoxelTilePosition.class, ordered = false))    public Array<VoxelTilePosition> tilesXY = new Array<>();
    }

    @JsonSerialize(name = "tile-sets", array = @JsonArray(value = Set.class, ordered = false))                          public Array<Set> sets = new Array<>();

    public int getContentCount() {
        int count = 0;
        for (Set v : sets) {
            count += v.getContentCount();
        }
        return count;
    }

    public void forEach(Consumer<VoxelTilePosition> fn) {
        for (int i = 0; i < sets.size; ++i) {
            Set set = sets.get(i);
            for (int j = 0; j < set.tiles.size; ++j) {
                SetTiles setTiles = set.tiles.get(j);
                for (int k = 0; k < setTiles.tilesXY.size; ++k) {
                    VoxelTilePosition tile = setTiles.tilesXY.get(k);
                    fn.accept(tile);
                }
            }
        }
    }

    /**
     * Tiles inside bounds are kept and moved by pos; the bounds test uses the position before the
     * move. Tiles outside bounds are removed, except on a ChasmFloorTiles layer, where tiles
     * outside bounds with y below bounds.orig.y are also kept and moved.
     */
    public void relocate(final IntVector2 pos, final IntRectangle bounds) {

        boolean onlyKeepUpper = layerType != RoomLayerType.ChasmFloorTiles;
        for (int i = 0; i < sets.size; ++i) {
            Set set = sets.get(i);

            for (int j = 0; j < set.tiles.size; ++j) {
                SetTiles setTiles = set.tiles.get(j);

                // Walks backwards, as in onJsonRead, so that removals skip no tiles.
                for (int k = setTiles.tilesXY.size - 1; k >= 0; --k) {
                    VoxelTilePosition tile = setTiles.tilesXY.get(k);
                    boolean removeTile = true;
                    removeTile &= !bounds.contains(tile.position);
                    removeTile &= onlyKeepUpper || tile.position.y >= bounds.orig.y;
                    if (removeTile) {
                        setTiles.tilesXY.removeIndex(k);
                    } else {
                        tile.position.add(pos);
                    }

                }
            }
        }
    }

    public void forEach(BiConsumer<VoxelTileSet, SetTiles> fn) {
        for (int i = 0; i < sets.size; ++i) {
            Set set = sets.get(i);

            // Looked up once per set and passed on unchanged, so fn may receive null when no
            // loaded tile set has this id.
            VoxelTileSet tileSet = Graphics.assets.tileSetData.get(set.setNameId);

            for (int j = 0; j < set.tiles.size; ++j) {
                SetTiles setTiles = set.tiles.get(j);
                fn.accept(tileSet, setTiles);
            }
        }
    }
}
