/*
 * Holds a rectangular stamp of tile cells for the level editor and uses it to preview, queue or
 * erase tiles around a centre tile of a TileLayer. In tiles[x][y], a null cell is ignored, an add
 * cell carries a tile set and a tile-set coordinate, and a cell with add false is a delete marker.
 * renderSceneView, apply and remove all centre the grid the same way. apply and remove only queue
 * changes, which stay pending until the layer's queue is flushed.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.graphics.voxel.VoxelTilePosition;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.scene.TileLayerData;

public class TileBrush {
    /**
     * One brush cell. The two constructors give the add form and the delete-marker form, and a
     * delete marker leaves tileSet and tileSetXY null.
     */
    private static class Tile {
        VoxelTileSet tileSet;
        IntVector2 tileSetXY;
        boolean add;

        Tile(VoxelTileSet tileSet, IntVector2 minSetXY, int x, int y) {
            this.tileSet = tileSet;
            tileSetXY = new IntVector2(minSetXY.x + x, minSetXY.y + y);
            add = true;
        }

        Tile() {
            add = false;
        }
    }

    private Tile[][] tiles;
    private TextureRegion renderRegion = new TextureRegion();
    private TileLayer layer;
    /**
     * Scratch vector reused for every wall added in apply, so wallLayer is handed the same
     * instance each time.
     */
    private IntVector2 tmpIVec2 = new IntVector2();

    public TileBrush(VoxelTileSet tileSet, IntVector2 setXY) {
        this(tileSet, setXY, tileSet.getEditorTileColumns(), tileSet.getEditorTileRows());
    }

    public TileBrush(VoxelTileSet tileSet, IntVector2 minSetXY, int width, int height) {
        tiles = new Tile[width][height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rows are flipped: brush row y takes set row height-y-1, so with height 3 and
                // minSetXY.y 5, row 0 gets set row 7 and row 2 gets set row 5.
                tiles[x][y] = new Tile(tileSet, minSetXY, x, height-y-1);
            }
        }
    }

    /**
     * Copies the layer's tiles inside the window starting at minTileXY, keyed relative to that
     * corner, and positions with no tile stay null. Only this constructor sets layer, and only
     * this one can produce delete markers.
     */
    public TileBrush(TileLayer tileLayer, IntVector2 minTileXY, int width, int height) {
        tiles = new Tile[width][height];
        layer = tileLayer;
        for (TileLayerData.Set set : tileLayer.layerData.sets) {
            VoxelTileSet tileSet = Graphics.assets.tileSetData.get(set.setNameId);
            for (TileLayerData.SetTiles layerTiles : set.tiles) {
                for (VoxelTilePosition layerPosition : layerTiles.tilesXY) {
                    IntVector2 tilePosition = layerPosition.position;
                    if (MathUtilsExt.contains(tilePosition.x, minTileXY.x, minTileXY.x+width-1) &&
                            MathUtilsExt.contains(tilePosition.y, minTileXY.y, minTileXY.y+height-1)) {
                        tiles[tilePosition.x - minTileXY.x][tilePosition.y - minTileXY.y] = new Tile(tileSet, layerTiles.setXY, 0, 0);
                    }
                }
            }
        }
        // Queued edits are applied after committed tiles so they overwrite them: a queued addition
        // replaces the cell, and a queued removal turns it into a delete marker.
        tileLayer.forEachInQueue((tileSet, setXY, tileXY, add) -> {
            int x = tileXY.x - minTileXY.x;
            int y = tileXY.y - minTileXY.y;
            if (MathUtilsExt.contains(x, 0, width-1) && MathUtilsExt.contains(y, 0, height-1)) {
                if (add) {
                    tiles[x][y] = new Tile(tileSet, setXY, 0, 0);
                } else {
                    tiles[x][y] = new Tile();
                }
            }
        });
    }

    public void renderSceneView(Batch batch, TextureRegion deleteMarkerRegion, IntVector2 tileXY, TileLayer targetLayer) {
        batch.setColor(Color.WHITE);
        int width = tiles.length;
        int height = tiles[0].length;
        // Centres the brush on tileXY with integer division: width 3 at x 10 covers 9 to 11, and
        // width 4 covers 8 to 11.
        int minX = tileXY.x - width/2;
        int minY = tileXY.y - height/2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Tile tile = tiles[x][y];
                if (tile != null) {
                    // Cells the target layer would reject at height 0 are tinted red. With no
                    // target layer, every cell is drawn white.
                    boolean isInBounds = targetLayer == null || targetLayer.canAddTile(minX + x, minY + y, 0);
                    batch.setColor(isInBounds ? Color.WHITE : Color.RED);
                    if (tile.add) {
                        VoxelTileSet tileSet = tile.tileSet;
                        Texture tileSetTexture = Graphics.assets.editorTileSetTextures.get(tileSet.getAtlasPageIndex());
                        // renderRegion is shared by all cells, so its texture is set to the tile
                        // set's atlas page before each draw.
                        renderRegion.setTexture(tileSetTexture);
                        tileSet.getColorIndexMapTexture(renderRegion, tile.tileSetXY.x, tile.tileSetXY.y);
                        batch.draw(renderRegion, (minX + x) * tile.tileSet.getTileWidth(), (minY + y) * tile.tileSet.getTileHeight());
                    } else {
                        // Delete markers use the layer's tile size, which is set because only the
                        // layer constructor creates them.
                        batch.draw(deleteMarkerRegion, (minX + x) * layer.tileWidth, (minY + y) * layer.tileHeight);
                    }
                }
            }
        }
    }

    public void apply(TileLayer tileLayer, WallLayer wallLayer, IntVector2 tileXY, int tileHeight) {
        int width = tiles.length;
        int height = tiles[0].length;
        int minX = tileXY.x - width/2;
        int minY = tileXY.y - height/2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Tile tile = tiles[x][y];
                if (tile != null) {
                    // Cells out of bounds at this height are skipped silently, and the rest are
                    // only queued on tileLayer.
                    if (tileLayer.canAddTile(minX+x, minY+y, tileHeight)) {
                        if (tile.add) {
                            tileLayer.queueAddTile(tile.tileSet, tile.tileSetXY, minX + x, minY + y, tileHeight);
                            if (wallLayer != null) {
                                wallLayer.addWall(tmpIVec2.set(minX+x, minY+y), tileHeight);
                            }
                        } else {
                            tileLayer.queueRemoveTile(minX + x, minY + y);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues a removal for every non-null cell, add cells and delete markers alike, with no bounds
     * check.
     */
    public void remove(TileLayer tileLayer, IntVector2 tileXY) {
        int width = tiles.length;
        int height = tiles[0].length;
        int minX = tileXY.x - width/2;
        int minY = tileXY.y - height/2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Tile tile = tiles[x][y];
                if (tile != null) {
                    tileLayer.queueRemoveTile(minX + x, minY + y);
                }
            }
        }
    }

    /**
     * Returns the tile set of the first non-null cell, scanning row by row, and throws when every
     * cell is null.
     */
    public VoxelTileSet getTileSet() {
        int width = tiles.length;
        int height = tiles[0].length;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Tile tile = tiles[x][y];
                if (tile != null) {
                    return tile.tileSet;
                }
            }
        }
        throw new GdxRuntimeException("No tile set found");
    }
}
