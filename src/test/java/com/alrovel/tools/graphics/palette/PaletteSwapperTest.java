package com.alrovel.tools.graphics.palette;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Recolours a 4x1 image through a palette of three rows (red to blue, green to yellow, grey to
 * transparent), the way the launcher runs a configuration file.
 */
class PaletteSwapperTest {

    private static final int RED = 0xff0000ff, BLUE = 0x0000ffff, GREEN = 0x00ff00ff, YELLOW = 0xffff00ff;
    private static final int WHITE = 0xffffffff, GREY = 0x808080ff;

    @TempDir
    Path dir;

    @Test
    void recoloursEveryPngIntoTheOutputFolder() {
        GdxNativesLoader.load();
        Files files = Gdx.files;
        Gdx.files = new Lwjgl3Files();
        try {
            // palette rows every 14 px: the colour at x=0 becomes the colour at x=15
            Pixmap palette = new Pixmap(16, 42, Pixmap.Format.RGBA8888);
            palette.drawPixel(0, 0, RED);
            palette.drawPixel(15, 0, BLUE);
            palette.drawPixel(0, 14, GREEN);
            palette.drawPixel(15, 14, YELLOW);
            // grey becomes fully transparent (x=15 left clear)
            palette.drawPixel(0, 28, GREY);
            write(palette, "palette.png");

            Pixmap image = new Pixmap(4, 1, Pixmap.Format.RGBA8888);
            image.drawPixel(0, 0, RED);
            image.drawPixel(1, 0, GREEN);
            image.drawPixel(2, 0, WHITE);
            image.drawPixel(3, 0, GREY);
            write(image, "in/sub/image.png");

            // the folders are local files, so the paths are relative to the working directory
            Path local = Paths.get("").toAbsolutePath().relativize(dir);
            FileHandle config = new FileHandle(dir.resolve("config.json").toFile());
            config.writeString("{ \"configurations\": [ { \"inputFolder\": \"" + local.resolve("in")
                    + "\", \"outputFolder\": \"" + local.resolve("out") + "\", \"paletteFile\": \""
                    + local.resolve("palette.png") + "\" } ] }", false);

            new PaletteSwapper(config).process();

            Pixmap result = new Pixmap(new FileHandle(dir.resolve("out/sub/image.png").toFile()));
            assertEquals(BLUE, result.getPixel(0, 0));
            assertEquals(YELLOW, result.getPixel(1, 0));
            // a colour the palette doesn't name stays
            assertEquals(WHITE, result.getPixel(2, 0));
            assertEquals(0, result.getPixel(3, 0));
        } finally {
            Gdx.files = files;
        }
    }

    private void write(Pixmap pixmap, String path) {
        PixmapIO.writePNG(new FileHandle(dir.resolve(path).toFile()), pixmap);
        pixmap.dispose();
    }
}
