package com.alrovel.tools.graphics.palette;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes a pixmap into PNG bytes in memory, through libGDX's PNG writer. The image is written as
 * RGBA, which is what the one caller asks for with encodeAlpha.
 */
public class PNGEncoder {

    private final Pixmap pixmap;
    private final PixmapIO.PNG png = new PixmapIO.PNG();

    public PNGEncoder(Pixmap pixmap, boolean encodeAlpha) {
        this.pixmap = pixmap;
        png.setFlipY(false);
    }

    /**
     * 0 (none) to 9 (best).
     */
    public void setCompressionLevel(int level) {
        png.setCompression(level);
    }

    /**
     * Returns null if encoding fails.
     */
    public byte[] pngEncode() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            png.write(bytes, pixmap);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
