package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtilsExt;

/**
 * This class stores a per-pixel map of decal indices and their respective layer sort indices,
 * covering the x/y bounds of a section.
 */
class VoxelSectionDecalMap {
    /**
     * Both arrays are indexed [x][y] in section-local pixels. They stay null until the first add
     * or fill.
     */
    private short[][] decals, layers;
    private final IntRectangle bounds;

    /**
     * -1 marks a pixel with no decal and no layer.
     */
    private static final short
            InvalidDecalIndex = -1,
            InvalidLayerIndex = -1;

    VoxelSectionDecalMap(IntBoundingBox aabb) {
        bounds = new IntRectangle(aabb.orig.x, aabb.orig.y, aabb.dims.x, aabb.dims.y);
    }

    /**
     * Allocation is lazy and happens only once. Every pixel starts out empty.
     */
    private void setupMap() {
        if (decals != null) return;
        decals = new short[bounds.dims.x][bounds.dims.y];
        layers = new short[bounds.dims.x][bounds.dims.y];
        for (int y = 0; y < bounds.dims.y; y++)
            for (int x = 0; x < bounds.dims.x; x++) {
                decals[x][y] = InvalidDecalIndex;
                layers[x][y] = InvalidLayerIndex;
            }
    }

    /**
     * Replace the current decal pixels by a new set of pixels, that need not overlap completely.
     * Only pixels with an alpha value != zero are added to the map.
     */
    void add(int layerSortIndex, PixmapRegion colorIndexMap, IntVector2 position, int index) {
        final int x0 = position.x - bounds.orig.x;
        final int y0 = position.y - bounds.orig.y;
        final int width = colorIndexMap.getRegionWidth();
        final int height = colorIndexMap.getRegionHeight();
        setupMap();
        for (int y = y0; y < y0 + height; y++)
            for (int x = x0; x < x0 + width; x++) {
                // Pixels outside the section are skipped, and so are pixels owned by a higher
                // layer. An equal layer overwrites, and an empty pixel (-1) accepts any layer of
                // -1 or more.
                if (!MathUtilsExt.contains(x, 0, decals.length-1)
                        || !MathUtilsExt.contains(y, 0, decals[0].length-1)
                        || layerSortIndex < layers[x][y])
                    continue;
                // Pixmap rows run top-down while the map's y runs up. With height 8, y - y0 = 0
                // reads pixmap row 7.
                int color = colorIndexMap.getPixel(x - x0, height - (y - y0) - 1);
                // getPixel returns RGBA8888, so the low byte is alpha. Fully transparent pixels
                // leave the map unchanged.
                if ((color & 0x000000ff) != 0) {
                    // The index and layer are narrowed to short, so both must fit in a short.
                    decals[x][y] = (short)index;
                    layers[x][y] = (short)layerSortIndex;
                }
            }
    }

    /**
     * Use the provided decal index as a replacement only on pixels that are currently free of
     * a decal. Unlike add(), this method does nothing unless both decals overlap.
     *
     * @param layerSortIndex layer sort index of <code>decal</code>
     * @param decal           new decal used for filling free pixels
     * @param position        grid-anchored AABB position of the new decal
     * @param index           the new decal index to use for empty pixels
     *
     * @param previousDecal   the previous decal whose bounds are used as a rough fill criterion
     * @param previousPositionX x position of the previously used decal
     * @param previousPositionY y position of the previously used decal
     */
    void fill(int layerSortIndex, PixmapRegion decal, IntVector3 position, int index,
              PixmapRegion previousDecal, int previousPositionX, int previousPositionY) {
        // End coordinates are inclusive, which is why 1 is subtracted from each width and height.
        final int px0 = previousPositionX - bounds.orig.x;
        final int py0 = previousPositionY - bounds.orig.y;
        final int px1 = px0 + previousDecal.getRegionWidth()-1;
        final int py1 = py0 + previousDecal.getRegionHeight()-1;
        final int x0 = position.x - bounds.orig.x;
        final int y0 = position.y - bounds.orig.y;
        final int x1 = x0 + decal.getRegionWidth()-1;
        final int y1 = y0 + decal.getRegionHeight()-1;

        // if we don't overlap the previous decal, we have nothing to fill
        if (!MathUtilsExt.overlaps(x0, x1, px0, px1) || !MathUtilsExt.overlaps(y0, y1, py0, py1))
            return;
        int height = decal.getRegionHeight();
        setupMap();
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++) {
                // Only pixels whose index is not positive are filled. Layers are not compared
                // here.
                if (!MathUtilsExt.contains(x, 0, decals.length-1)
                        || !MathUtilsExt.contains(y, 0, decals[0].length-1)
                        || decals[x][y] > 0)
                    continue;
                int color = decal.getPixel(x-x0, height-(y-y0)-1);
                if ((color & 0x000000ff) != 0) {
                    decals[x][y] = (short)index;
                    layers[x][y] = (short)layerSortIndex;
                }
            }
    }

    /**
     * Remove the current pixels from the map. The method derives bound checks from the provided
     * decal map and hence requires a reference of the current decal bits.
     */
    void remove(int layerSortIndex, PixmapRegion colorIndexMap, IntVector2 position, int index) {
        // An unallocated map has nothing to remove.
        if (decals == null) return;
        final int x0 = position.x - bounds.orig.x;
        final int y0 = position.y - bounds.orig.y;
        final int width = colorIndexMap.getRegionWidth();
        final int height = colorIndexMap.getRegionHeight();
        for (int y = y0; y < y0 + height; y++)
            for (int x = x0; x < x0 + width; x++) {
                // Only pixels that still hold this index and are not covered by a higher layer are
                // cleared. Alpha is not consulted.
                if (!MathUtilsExt.contains(x, 0, decals.length-1) || !MathUtilsExt.contains(y, 0, decals[0].length - 1)
                        || layerSortIndex < layers[x][y])
                    continue;
                if (decals[x][y] == index) {
                    decals[x][y] = InvalidDecalIndex;
                    layers[x][y] = InvalidLayerIndex;
                }
            }
    }

    /**
     * Takes world coordinates. The pixel loses its decal but keeps layerSortIndex, so a later add
     * below that layer skips it.
     */
    void clearDecal(int layerSortIndex, int x, int y, int index) {
        if (decals == null) return;
        x -= bounds.orig.x;
        y -= bounds.orig.y;
        if (!MathUtilsExt.contains(x, 0, decals.length-1) || !MathUtilsExt.contains(y, 0, decals[0].length - 1))
            return;
        if (layerSortIndex < layers[x][y])
            return;
        if (decals[x][y] == index) {
            decals[x][y] = InvalidDecalIndex;
            layers[x][y] = (short)layerSortIndex;
        }
    }

    /**
     * There is no bounds check, so x and y must lie inside the section. It returns -1 while the
     * map is unallocated.
     */
    short getIndex(int x, int y) {
        if (decals == null) return InvalidDecalIndex;
        x -= bounds.orig.x;
        y -= bounds.orig.y;
        return decals[x][y];
    }

    /**
     * Prints the top row first and shows empty pixels as 0. The map must already be allocated.
     */
    void debugPrint() {
        System.out.println("### begin decals");
        for (int y = decals[0].length-1; y >= 0; y--) {
            for (int x = 0; x < decals.length; x++)
                System.out.print(String.format("%2d", Math.max(decals[x][y], 0)));
            System.out.println();
        }
        System.out.println("### end decals");
    }
}
