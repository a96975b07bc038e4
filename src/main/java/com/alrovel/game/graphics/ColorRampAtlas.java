/*
 * Loads a texture atlas whose regions are color ramp palettes and gives each an integer id. The
 * named default palette is 0, and the rest follow from 1 in atlas region order. Names map to ids
 * and ids map to palettes. createLookupTable bakes every palette's region rectangle into a small
 * texture with one row per id. reloadAtlas swaps in a new atlas and points each existing palette
 * at the region with the same name.
 */
package com.alrovel.game.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.game.adapter.GameStatics;

public class ColorRampAtlas implements Disposable {

    public static class PaletteLookupTable implements Disposable {

        private Pixmap pixmap;
        private Texture texture;

        /**
         * Four pixels wide with one row per palette; only columns 0 and 1 are written.
         */
        PaletteLookupTable(int capacity) {
            pixmap = new Pixmap(4, capacity, Pixmap.Format.RGBA8888);
        }

        @Override
        public void dispose() {
            pixmap.dispose();
            if (texture != null) {
                texture.dispose();
            }
        }

        void add(int index, ColorRampPalette palette) {
            TextureRegion region = palette.colorRampRegion;
            // In the row given by the palette id, column 0 holds the region's position and column
            // 1 its size, both in pixels.
            packShort(0, index, region.getRegionX(), region.getRegionY());
            packShort(1, index, region.getRegionWidth(), region.getRegionHeight());
        }

        private void packShort(int x, int y, int value1, int value2) {
            // Each value keeps only its low 12 bits (0 to 4095). The first value fills the top 12
            // bits, the second the next 12, and the low byte is full alpha, so 5 and 3 pack to
            // 0x005003FF.
            int rgba = ((value1 & 0xFFF) << 20) | ((value2 & 0xFFF) << 8) | 0xFF;
            pixmap.drawPixel(x, y, rgba);
        }

        PaletteLookupTable build() {
            // Uploads the pixmap as written so far; bind only works after this has run.
            texture = new Texture(pixmap);
            return this;
        }

        public void bind(int unit) { texture.bind(unit); }
    }

    private IntMap<ColorRampPalette> palettes = new IntMap<>();
    private ObjectMap<String, Integer> palettesNameLookup = new ObjectMap<>();
    private TextureAtlas atlas;
    private String defaultPaletteName;

    public ColorRampAtlas(FileHandle packFile, String defaultPaletteName) {
        this.atlas = new TextureAtlas(packFile);
        this.defaultPaletteName = defaultPaletteName;

        // the default palette always gets id 0
        TextureRegion defaultPaletteRegion = atlas.findRegion(defaultPaletteName);
        if (defaultPaletteRegion == null) {
            // The atlas is disposed before throwing, so its textures are not left behind.
            atlas.dispose();
            throw new GdxRuntimeException("Default palette not found: " + defaultPaletteName);
        }
        ColorRampPalette palette = new ColorRampPalette(0, defaultPaletteRegion);
        palettes.put(0, palette);
        palettesNameLookup.put(defaultPaletteName, 0);

        int id = 1;
        for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
            if (region.name.equals(defaultPaletteName)) {
                continue;
            }
            palette = new ColorRampPalette(id, region);
            palettes.put(id, palette);
            palettesNameLookup.put(region.name, id);
            ++id;
        }
    }

    @Override
    public void dispose() {
        atlas.dispose();
    }

    public PaletteLookupTable createLookupTable() {
        // Ids run from 0 with no gaps, so the palette count is exactly the number of rows needed.
        PaletteLookupTable lookupTable = new PaletteLookupTable(palettes.size);
        Iterables.forEach(palettes, entry -> lookupTable.add(
                entry.key, entry.value));
        return lookupTable.build();
    }

    public void bind(int unit) {
        // Only the atlas's first texture page is bound.
        atlas.getTextures().first().bind(unit);
    }

    public int findId(String paletteName) {
        if (paletteName == null || paletteName.isEmpty()) {
            paletteName = defaultPaletteName;
            GameStatics.log.error("[palette-colors] null palette name, using default");
        }

        // An unknown name throws, while a null or empty name falls back to the default with a
        // logged error.
        if (!palettesNameLookup.containsKey(paletteName)) {
            throw new GameRuntimeException("Palette not found: %s", paletteName);
        }

        Integer id = palettesNameLookup.get(paletteName);
        return id != null ? id : 0;
    }

    public int getDefaultId() {
        return 0;
    }

    public ColorRampPalette find(String paletteName) {
        int id = findId(paletteName);
        return palettes.get(id);
    }

    public ColorRampPalette getById(int paletteId) {
        return palettes.get(paletteId);
    }

    public ColorRampPalette getDefault() {
        return palettes.get(0);
    }

    public void forEach(BiConsumer<String, ColorRampPalette> consumer) {
        Iterables.forEach(palettesNameLookup, keyValue -> consumer.accept(
                keyValue.key, palettes.get(keyValue.value)));
    }

    public void reloadAtlas(FileHandle packFile) {
        atlas.dispose();
        atlas = new TextureAtlas(packFile);
        // Ids and palette objects stay the same and only their regions change. A lookup table
        // built earlier keeps the old rectangles until a new one is created.
        forEach((name, palette) -> {
            TextureRegion region = atlas.findRegion(name);
            palette.reset(region);
        });
    }
}
