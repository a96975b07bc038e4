/*
 * Holds a grid of colors sampled from an image, with one column per ramp and one row per color
 * index, and uses ramp 0 to turn true-color pixmaps into index pixmaps. A palette can be built
 * from a file divided into 14-pixel cells or from a texture region read pixel by pixel. Both paths
 * fill colorRampMap through setupFromPixmap, and append stacks another palette's rows underneath.
 * palettizePixmap writes each source pixel's matched index and a mask into the target, and
 * generatePixmap writes the grid back out as one pixel per entry.
 */
package com.alrovel.game.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.alrovel.game.adapter.GameStatics;

public class ColorRampPalette {

    /**
     * Edge length in pixels of one palette cell in an image loaded from a file.
     */
    private final static int INPUT_PIXEL_SIZE     = 14;

    private int                  id;
    private int                  numRamps;
    private int                  numColors;
    /**
     * Indexed as [ramp][color index]; each entry is an RGBA8888 int as returned by
     * Pixmap.getPixel.
     */
    private int[][]              colorRampMap;
    TextureRegion                colorRampRegion;

    // palette id written for pixels whose color isn't found in the palette
    private static final int invalidPaletteId   = 0xFF >> 1;
    private static final int invalidColorIndex  = 1; // usually 0 means transparency

    public static int getClearColorIndex()
    {
        return invalidColorIndex;
    }

    public ColorRampPalette(FileHandle image)
    {
        Pixmap input = new Pixmap(image);
        // Cell counts use integer division, so a 60-pixel-wide image gives 60/14 = 4 ramps and the
        // 4 leftover pixels are ignored.
        setupFromPixmap(input, 0, 0, input.getWidth()/INPUT_PIXEL_SIZE, input.getHeight()/INPUT_PIXEL_SIZE, INPUT_PIXEL_SIZE, INPUT_PIXEL_SIZE);
        input.dispose();
    }


    public ColorRampPalette(int id, TextureRegion region)
    {
        this.id = id;
        reset(region);
    }


    void reset(TextureRegion region)
    {
        TextureData textureData = region.getTexture().getTextureData();
        if (!textureData.isPrepared()) {
            textureData.prepare();
        }
        // The pixmap belongs to the texture data, so it is disposed below only when
        // disposePixmap() reports that the caller must do so.
        Pixmap input = textureData.consumePixmap();
        setupFromPixmap(input, region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), 1, 1);
        if (textureData.disposePixmap()) {
            input.dispose();
        }
        // Set only after setupFromPixmap, which clears colorRampRegion.
        colorRampRegion = region;
    }


    public void append(ColorRampPalette other)
    {
        // Rows are joined per ramp, so both palettes need the same number of columns; on a
        // mismatch this palette is left unchanged.
        if (this.numRamps != other.numRamps) {
            GameStatics.log.warn("skipped append of palette, ramp # mismatch");
            return;
        }

        // Example: 4 ramps with 8 and 6 colors give a 4 by 14 map, and the other palette's index 0
        // becomes index 8 here; colorRampRegion is not changed.
        int[][] expandMap = new int[numRamps][numColors + other.numColors];
        for (int y = 0; y < numColors; ++y) {
            for (int x = 0; x < numRamps; ++x) {
                expandMap[x][y] = colorRampMap[x][y];
            }
        }
        for (int y = 0; y < other.numColors; ++y) {
            for (int x = 0; x < numRamps; ++x) {
                expandMap[x][numColors + y] = other.colorRampMap[x][y];
            }
        }

        numColors += other.numColors;
        colorRampMap = expandMap;
    }


    private void setupFromPixmap(Pixmap input, int x0, int y0, int w, int h, int stepX, int stepY)
    {
        numRamps = w;
        numColors = h;
        colorRampMap = new int[numRamps][numColors];
        colorRampRegion = null;

        for (int y = 0; y < numColors; ++y) {
            for (int x = 0; x < numRamps; ++x) {
                // With a step of 1 the offset stepX/2 is 0, so each region pixel is read directly;
                // with a step of 14 the offset is 7.
                final int color = input.getPixel(x0+x*stepX+(stepX/2), y0+y*stepY+(stepY/2)); // fetch at pixel center so we don't get filtering artifacts from a neighbor cell
                colorRampMap[x][y] = color;
            }
        }
    }


    public void palettizePixmap(PixmapRegion target, PixmapRegion source, String logOutputName)
    {
        // The default mapper returns 0, so the green channel of every match holds only the palette
        // id.
        palettizePixmap(target, source, (x) -> 0, logOutputName);
    }


    public void palettizePixmap(PixmapRegion target, PixmapRegion source, ColorRampPaletteMapper mapper, String logOutputName)
    {
        int w = source.getRegionWidth();
        int h = source.getRegionHeight();

        int missed = 0;

        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                final int rgba = source.getPixel(x, y);
                final int rgb = rgba_to_rgb(rgba);
                final int a = rgba_to_alpha(rgba);
                if (!palettizePixel(target, mapper, x, y, rgb, a)) {
                    ++missed;
                }
            }
        }

        // Misses are counted over the whole region and logged once rather than per pixel.
        if (missed != 0) {
            GameStatics.log.error("{}: {} color index misses, wrong palette?", logOutputName, missed);
        }
    }


    private boolean palettizePixel(PixmapRegion output, ColorRampPaletteMapper mapper, int x, int y, int rgb, int a)
    {
        // transparent? -> write 0
        if (a == 0) {
            output.drawPixel(x, y, rgb_alpha_to_rgba(0, a));
            return true;
        }

        // Only ramp 0 is searched, from index 1 upward, and the first index whose RGB equals the
        // pixel wins; alpha is left out of the compare and copied to the output.
        for (int i = 1; i < numColors; ++i) {
            final int p_rgb = rgba_to_rgb(lookupColor(0, i));
            if (p_rgb == rgb) {
                final int mask = mapper.mask(i) | id;
                // Red holds the index, green holds the mask, blue is 0 and alpha is the source
                // alpha; index 5 with mask 3 and alpha 0xFF gives 0x050300FF.
                output.drawPixel(x, y, rgb_alpha_to_rgba((i << 16) | (mask << 8), a));
                return true;
            }
        }

        // write a default index!
        output.drawPixel(x, y, rgb_alpha_to_rgba((invalidColorIndex << 16) | (invalidPaletteId << 8), a));
        // A false return is counted as a miss by palettizePixmap.
        return false;
    }


    public Pixmap generatePixmap()
    {
        Pixmap pixmap = new Pixmap(numRamps, numColors + 1, Pixmap.Format.RGBA8888);
        for (int y = 0; y < numColors; ++y) {
            for (int x = 0; x < numRamps; ++x) {
                final int color = colorRampMap[x][y];
                pixmap.drawPixel(x, y, color);
            }
        }
        return pixmap;
    }


    public int getId()
    {
        return id;
    }


    public int getNumRamps()
    {
        return numRamps;
    }


    public int defaultColor(int index)
    {
        return lookupColor(0, index);
    }


    /**
     * ramp selects the column and index the row, as stored by setupFromPixmap; values out of range
     * throw ArrayIndexOutOfBoundsException.
     */
    public int lookupColor(int ramp, int index)
    {
        return colorRampMap[ramp][index];
    }


    private int rgba_to_alpha(int rgba)
    {
        return rgba & 0xFF;
    }


    private int rgba_to_rgb(int rgba)
    {
        // The unsigned shift drops the alpha byte and keeps a 24-bit RGB value, e.g. 0x11223344
        // becomes 0x112233.
        return rgba >>> 8;
    }


    private int rgb_alpha_to_rgba(int rgb, int alpha)
    {
        // Only the low 24 bits of rgb survive the mask, so an index above 255 loses its high bits.
        return ((rgb & 0xFFFFFF) << 8) | ((alpha) & 0xFF);
    }

}
