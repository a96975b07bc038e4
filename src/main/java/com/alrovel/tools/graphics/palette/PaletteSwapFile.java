/*
 * Builds a color-to-color map from a palette image and looks colors up in it.
 */
package com.alrovel.tools.graphics.palette;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.IntMap;

public class PaletteSwapFile {
    public IntMap<Integer> swaps = new IntMap<>();
    public PaletteSwapFile(FileHandle paletteFile, int colorWidth, int colorHeight) {
        Pixmap palette = new Pixmap(paletteFile);
        // Reads one row per cell, taking the source color at x 0 and the target at x colorWidth +
        // 1; a palette 42 high with cells 14 high reads rows 0, 14 and 28, and a repeated source
        // keeps the last row's target.
        for (int y = 0; y < palette.getHeight(); y += colorHeight)
            swaps.put(palette.getPixel(0, y), palette.getPixel(colorWidth + 1, y));

        palette.dispose();
    }

    public int getNewColor (int oldColor) {
        // Colors not in the map come back unchanged.
        return swaps.get(oldColor, oldColor);
    }
}
