/*
 * Resource for one named tile set. It pairs the set's color index region in a pixmap atlas with
 * the normal map pixmap of the same atlas page, and is identified by the CRC32 of its name. The
 * constructor looks up the region, picks the normal map by page index, and scans the pixels to
 * count used tile rows and columns. Tile accessors offset from the region origin by tile
 * coordinates times tile size. mask applies the configured color masks.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.ColorRampPaletteMapper;
import com.alrovel.game.resources.Resource;

public class VoxelTileSet implements Resource, ColorRampPaletteMapper {
    /**
     * CRC32 of the name, returned as the resource identity.
     */
    private final CRC32 resourceName;
    private final VoxelTileSetData jsonData;

    private final PixmapAtlas.AtlasRegion colorIndexMap;
    /**
     * Covers the same rectangle as the color region, but inside the normal map pixmap of that
     * atlas page.
     */
    private final PixmapRegion normalMap;

    private int rows;
    private int columns;

    public VoxelTileSet(PixmapAtlas tileSetAtlas, Array<Pixmap> tileSetNormalMaps, VoxelTileSetData jsonData) {
        this.jsonData = jsonData;
        this.resourceName = CRC32.calculateString(jsonData.name);
        PixmapAtlas.AtlasRegion region = tileSetAtlas.findRegion(jsonData.name);
        this.colorIndexMap = region;
        this.normalMap = new PixmapRegion(tileSetNormalMaps.get(region.page.pageIndex), region);
        cropEmptyTiles();
    }

    public String getName() {
        return jsonData.name;
    }

    public String getAssetPath() {
        return jsonData.assetPath;
    }

    public CRC32 getResourceName() {
        return resourceName;
    }

    public int getAtlasPageIndex() {
        return colorIndexMap.page.pageIndex;
    }

    public int getTileWidth() {
        return jsonData.tileWidth;
    }

    public int getTileHeight() {
        return jsonData.tileHeight;
    }

    public int getEditorTileRows() {
        return jsonData.editorTileRows;
    }

    public int getEditorTileColumns() {
        return jsonData.editorTileColumns;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Scans every pixel of the region for the largest x and y holding a non-zero value, then turns
     * those maxima into column and row counts. An all-empty region leaves both maxima at 0,
     * yielding the same counts as a set whose only content lies in the first tile.
     */
    private void cropEmptyTiles() {
        int maxX = 0, maxY = 0;
        for(int y=colorIndexMap.getRegionHeight()-1; y>=0; --y) {
            for(int x=colorIndexMap.getRegionWidth()-1; x>=0; --x) {
                int pixel = colorIndexMap.getPixel(x, y);
                if(pixel != 0) {
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        columns = (MathUtilsExt.floor(maxX, jsonData.tileWidth) / jsonData.tileWidth) + 1;
        rows = (MathUtilsExt.floor(maxY, jsonData.tileHeight) / jsonData.tileHeight) + 1;
    }

    /**
     * Tile (setX, setY) starts at the region origin plus setX times the tile width and setY times
     * the tile height. For example, tile width 32 with setX 2 gives regionX + 64.
     */
    public PixmapRegion getColorIndexMap(PixmapRegion out, int setX, int setY) {
        Pixmap pixmap = colorIndexMap.page.pixmap;
        int x = colorIndexMap.getRegionX() + (setX * jsonData.tileWidth);
        int y = colorIndexMap.getRegionY() + (setY * jsonData.tileHeight);
        out.setRegion(pixmap, x, y, jsonData.tileWidth, jsonData.tileHeight);
        return out;
    }

    /**
     * Uses the color region's coordinates on the normal map pixmap, relying on both being laid out
     * identically.
     */
    public PixmapRegion getNormalMap(PixmapRegion out, int setX, int setY) {
        Pixmap pixmap = normalMap.getPixmap();
        int x = colorIndexMap.getRegionX() + (setX * jsonData.tileWidth);
        int y = colorIndexMap.getRegionY() + (setY * jsonData.tileHeight);
        out.setRegion(pixmap, x, y, jsonData.tileWidth, jsonData.tileHeight);
        return out;
    }

    /**
     * Sets only the region rectangle, so out must already carry the texture of the page given by
     * getAtlasPageIndex.
     */
    public TextureRegion getColorIndexMapTexture(TextureRegion out, int setX, int setY) {
        int width = jsonData.tileWidth;
        int height = jsonData.tileHeight;
        out.setRegion(colorIndexMap.getRegionX() + (setX * width), colorIndexMap.getRegionY() + (setY * height), width,
                height);
        return out;
    }

    @Override
    public int mask(int colorIndex) {
        return ColorMaskData.mask(colorIndex, jsonData.colorMasks);
    }
}
