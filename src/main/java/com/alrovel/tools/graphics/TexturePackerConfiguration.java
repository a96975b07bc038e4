package com.alrovel.tools.graphics;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

/**
 * The JSON read by TexturePackerExt.process: an optional palettes atlas and any number of texture
 * atlases. The field initializers mirror TexturePackerExt's default packer settings.
 */
@JsonSerializable
public class TexturePackerConfiguration {

    /**
     * Both stay null when their key is missing.
     */
    @JsonSerialize(createIfNull = false)
    public PaletteAtlas palettes;

    @JsonSerialize(array = @JsonArray(TextureAtlas.class), createIfNull = false)
    public Array<TextureAtlas> textures;

    @JsonSerializable
    public static abstract class AbstractAtlas {

        /**
         * Handed to the dependency and per-file callbacks.
         */
        @JsonSerialize
        public String id;

        /**
         * Folder of the source images.
         */
        @JsonSerialize
        public String sourceAssetPath;

        /**
         * Output path without extension; ".atlas" and ".sha1sum" are appended.
         */
        @JsonSerialize
        public String packFilePath;

        /**
         * Repack on every run, and store no hashes.
         */
        @JsonSerialize
        public boolean skipHashCheck = false;

        @JsonSerialize
        public int atlasWidth = 1024;

        @JsonSerialize
        public int atlasHeight = 1024;

        @JsonSerialize
        public boolean alias = true;

        @JsonSerialize
        public int paddingX = 2;

        @JsonSerialize
        public int paddingY = 2;

        @JsonSerialize
        public boolean edgePadding = true;

        @JsonSerialize
        public boolean duplicatePadding = false;

        @JsonSerialize
        public boolean flattenPaths = true;

        @JsonSerialize
        public boolean silent = false;
    }

    /**
     * Source palettes are merged with their "#i" extensions before packing.
     */
    @JsonSerializable
    public static class PaletteAtlas extends AbstractAtlas {
    }

    @JsonSerializable
    public static class TextureAtlas extends AbstractAtlas {

        /**
         * Packs the "#normal" images into pages beside the colour pages.
         */
        @JsonSerialize
        public boolean separateNormalMaps = false;

        /**
         * Packs the "#depth" images into pages beside the colour pages.
         */
        @JsonSerialize
        public boolean separateDepthMaps = false;
    }
}
