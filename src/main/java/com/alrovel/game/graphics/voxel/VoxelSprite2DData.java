package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector2Serializer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.system.ClassCache;

import java.io.IOException;

/**
 * One entry of the sprite list JSON (sprites.json, anims.json). The .bin cache of the shadow
 * meshes lives at {@code <anims|sprites>/<assetPath>/<name>.bin}.
 */
@JsonSerializable
public class VoxelSprite2DData {

    @JsonSerialize public String name;
    @JsonSerialize public String assetPath;
    @JsonSerialize public VoxelSprite2DAnimationData animation;
    @JsonSerialize public boolean hasDepthMap;
    @JsonSerialize public long cacheFileHash;

    /**
     * Animated sprites have frame times; a static sprite's first frame keeps frameTime -1.
     */
    public boolean hasAnimation() {
        return animation.frames.first().frameTime >= 0;
    }

    @JsonSerializable public static class JsonData {
        @JsonSerialize(array = @JsonArray(VoxelSprite2DData.class)) public Array<VoxelSprite2DData> sprites;
    }

    /**
     * Also used for the per-sprite animation JSON files, so both set up the metadata subclasses
     * and the vector serializer the same way.
     */
    public static final Json READER = AnnotatedJson.newReader(JsonData.class, VoxelSprite2DData::setupJson);
    public static final Json WRITER = AnnotatedJson.newWriter(JsonData.class, VoxelSprite2DData::setupJson);

    public static Array<VoxelSprite2DData> readJson(FileHandle path) {
        try {
            JsonData jsonData = AnnotatedJson.read(path, JsonData.class, READER);
            return jsonData.sprites;
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading sprites from {}", path.path());
        }
    }

    public static void writeJson(FileHandle path, Array<VoxelSprite2DData> sprites) {
        try {
            JsonData jsonData = new JsonData();
            jsonData.sprites = sprites;
            AnnotatedJson.write(path, jsonData, WRITER);
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing sprites to {}", path.path());
        }
    }

    private static void setupJson(Json json) {
        AnnotatedJson.register(json, IntVector2.class, new IntVector2Serializer());
        AnnotatedJson.registerSubclasses(json, MetaData.class, ClassCache.get(), filter -> filter.contains("assets.meta"));
    }
}
