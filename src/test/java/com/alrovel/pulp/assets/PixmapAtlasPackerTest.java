/*
 * Packs one 8x8 image and its #normal companion into an atlas, with whitespace stripping on both
 * axes and normal maps on a separate page. It then reads the atlas back and checks two things: the
 * region was cropped to the 2x2 opaque block, and the same coordinates on the normal page hold
 * that block's green pixel, so the normal page was cropped in step with the color page.
 */
package com.alrovel.pulp.assets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.codedisaster.rt.build.FileMapperSource;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PixmapAtlasPackerTest {

    @TempDir
    Path root;

    @Test
    void normalMapFollowsStrippedRegion() throws Exception {
        // Pixmap needs the native libraries loaded first.
        GdxNativesLoader.load();
        // An 8x8 image whose only opaque pixels are the 2x2 block at (4, 2); its normal map is blue
        // everywhere but green under that block.
        Pixmap color = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        Pixmap normal = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        // RGBA8888 ints: 0x0000ffff is opaque blue, 0x00ff00ff opaque green, 0xff0000ff opaque
        // red.
        normal.setColor(0x0000ffff);
        normal.fill();
        color.setColor(0xff0000ff);
        color.fillRectangle(4, 2, 2, 2);
        normal.setColor(0x00ff00ff);
        normal.fillRectangle(4, 2, 2, 2);
        PixmapIO.writePNG(new FileHandle(root.resolve("src/a.png").toFile()), color);
        PixmapIO.writePNG(new FileHandle(root.resolve("src/a#normal.png").toFile()), normal);
        color.dispose();
        normal.dispose();
        // The config sits beside a.atlas under the atlas's own name.
        Files.writeString(root.resolve("a.atlas.cfg"), "{\"atlasWidth\": 64, \"atlasHeight\": 64, \"stripWhitespaceX\": true,"
                + " \"stripWhitespaceY\": true, \"separateNormalMaps\": true}");

        // The three-Path constructor is not public, so it is reached through reflection. Its
        // arguments are root, source folder and file name.
        Constructor<FileMapperSource> source = FileMapperSource.class.getDeclaredConstructor(Path.class, Path.class, Path.class);
        source.setAccessible(true);
        // Only the color image is listed as a source. The assertions expect the normal page as
        // a#normal.png beside the atlas.
        PixmapAtlasPacker.processAsAtlas(root, Paths.get("a.atlas"),
                Map.of(root.resolve("src/a.png"), source.newInstance(root, Paths.get("src"), Paths.get("a.png"))));

        FileHandle atlasFile = new FileHandle(root.resolve("a.atlas").toFile());
        PixmapAtlas atlas = new PixmapAtlas(atlasFile, atlasFile.parent(), false);
        PixmapAtlas.AtlasRegion region = atlas.findRegion("a");
        Pixmap normalPage = new Pixmap(new FileHandle(root.resolve("a#normal.png").toFile()));
        // Stripping leaves 2 of the 8 columns.
        assertEquals(2, region.getRegionWidth());
        // (x+1, y+1) is the last pixel of the block. It reads green only if the normal page holds
        // the block at the color region's position.
        assertEquals(0x00ff00ff, normalPage.getPixel(region.getRegionX() + 1, region.getRegionY() + 1));
        normalPage.dispose();
        atlas.dispose();
    }
}
