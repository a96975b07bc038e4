/*
 * Saves a rectangle of the current frame buffer as a PNG, flipping its rows first so the image is
 * upright.
 */
package com.alrovel.game.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.ByteBuffer;

public class Screenshot {

    public static void capturePNG(FileHandle path, int x, int y, int width, int height)
    {
        Pixmap pix = captureFrameBuffer(x, y, width, height, true);
        try {
            PixmapIO.writePNG(path, pix);
        } finally {
            // The pixmap is disposed even when writing the PNG throws.
            pix.dispose();
        }
    }


    private static Pixmap captureFrameBuffer(int x, int y, int width, int height, boolean flipY)
    {
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, width, height);
        if (flipY) {
            // Sizes assume 4 bytes per pixel.
            int numBytes = width*height*4;
            int numBytesSkip = width*4;
            ByteBuffer pixels = pixmap.getPixels();
            byte[] lines = new byte[numBytes];
            int numBytesWritten = 0;
            for (int i = 0; i < height; i++) {
                // Output row i takes source row height-1-i; with a height of 3, source rows 2, 1
                // and 0 are copied in that order.
                pixels.position((height - i - 1) * numBytesSkip);
                pixels.get(lines, numBytesWritten, numBytesSkip);
                numBytesWritten += numBytesSkip;
            }
            // clear() resets the position to 0 so the flipped rows overwrite the same buffer from
            // its start.
            pixels.clear();
            pixels.put(lines);
        }
        return pixmap;
    }

}
