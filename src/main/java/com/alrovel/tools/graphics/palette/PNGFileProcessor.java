/*
 * Recolors PNG images by looking up each pixel in a shared PaletteSwapFile, then writes the result
 * as a new PNG. The libGDX FileProcessor base walks the input tree and calls processFile for each
 * .png entry. processFile loads the image, replaces the pixel colors in the area to recolor, and
 * passes the pixmap to writePNG, which creates any missing parent folders and writes the encoded
 * bytes.
 */
package com.alrovel.tools.graphics.palette;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.tools.FileProcessor;

import java.io.FileOutputStream;
import java.io.IOException;

public class PNGFileProcessor extends FileProcessor {

    PaletteSwapFile paletteSwapFile;

    public PNGFileProcessor(PaletteSwapFile paletteSwapFile) {
        this.paletteSwapFile = paletteSwapFile;
        addInputSuffix(".png");
    }

    @Override
    protected void processFile (Entry entry) throws Exception {
        System.out.println("Processing ... " + entry.inputFile.getPath());
        FileHandle pixmapFileHandle = new FileHandle(entry.inputFile);
        FileHandle voxFileHandle = new FileHandle(pixmapFileHandle.pathWithoutExtension() + ".vox");
        Pixmap pixmap = new Pixmap(pixmapFileHandle);
        // Without this, drawPixel would blend the new color over the old one instead of replacing
        // it, which would change semi-transparent pixels.
        pixmap.setBlending(Pixmap.Blending.None);

        int height = pixmap.getHeight();
        // When a .vox file sits next to the image, only the upper half is recolored; for example,
        // an image 64 rows high gets rows 0 to 31 done.
        if (voxFileHandle.exists())
            height /= 2;

        for (int x = 0; x < pixmap.getWidth(); ++x)
            for (int y = 0; y < height; ++y) {
                int pixel = pixmap.getPixel(x, y);
                int newColor = paletteSwapFile.getNewColor(pixel);
                pixmap.drawPixel(x, y, newColor);
            }

        writePNG(pixmap, new FileHandle(entry.outputFile));
        pixmap.dispose();
    }

    private void writePNG (Pixmap pixmap, FileHandle fileHandle) {
        PNGEncoder encoder = new PNGEncoder(pixmap, true);
        encoder.setCompressionLevel(9);

        fileHandle.parent().mkdirs();

        try {
            FileOutputStream outfile = new FileOutputStream(fileHandle.file());
            byte[] pngbytes = encoder.pngEncode();
            if (pngbytes == null) System.out.println("Null image");
            else outfile.write(pngbytes);
            outfile.flush();
            outfile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
