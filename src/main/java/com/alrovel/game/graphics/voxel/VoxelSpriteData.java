/*
 * Holds the JSON record for one voxel sprite (name, asset path, views, row count and cache hash)
 * and loads or saves a list of such records through a wrapper object holding one sprites array.
 * READER and WRITER are both configured by setupJson, so reading and writing use the same
 * serializers for IntVector2, Vector2 and IntBoundingBox.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntBoundingBoxSerializer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector2Serializer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector2Serializer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.adapter.GameStatics;

import java.io.IOException;

@JsonSerializable public class VoxelSpriteData {

    @JsonSerialize public String name;
    @JsonSerialize public String assetPath;
    @JsonSerialize(array = @JsonArray(VoxelSpriteViewData.class)) public Array<VoxelSpriteViewData> views;
    @JsonSerialize public int rows;
    @JsonSerialize public long cacheFileHash;

    /**
     * A new record starts with an empty view list and three rows.
     */
    public VoxelSpriteData() {
        views = new Array<>();
        rows = 3;
    }

    /**
     * Top-level shape of the file: one object whose sprites array holds the records; readJson
     * unwraps it and writeJson builds it.
     */
    @JsonSerializable public static class JsonData {
        @JsonSerialize(array = @JsonArray(VoxelSpriteData.class)) public Array<VoxelSpriteData> sprites;
    }

    /**
     * Built once and reused by every readJson call; WRITER gets the identical registration.
     */
    public static final Json READER = AnnotatedJson.newReader(JsonData.class, VoxelSpriteData::setupJson);
    public static final Json WRITER = AnnotatedJson.newWriter(JsonData.class, VoxelSpriteData::setupJson);

    public static Array<VoxelSpriteData> readJson(FileHandle path) {
        try {
            // The parsed sprites array is returned as is; an IOException becomes an unchecked
            // exception naming the file path.
            JsonData jsonData = AnnotatedJson.read(path, JsonData.class, READER);
            return jsonData.sprites;
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading sprites from {}", path.path());
        }
    }

    public static void writeJson(FileHandle path, Array<VoxelSpriteData> sprites) {
        try {
            // The caller's array is wrapped in a fresh JsonData so the written file has the shape
            // readJson expects.
            JsonData jsonData = new JsonData();
            jsonData.sprites = sprites;
            AnnotatedJson.write(path, jsonData, WRITER);
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing sprites to {}", path.path());
        }
    }

    /**
     * Reader and writer must register the same serializers, or files written here would not read
     * back.
     */
    private static void setupJson(Json json) {
        AnnotatedJson.register(json, IntVector2.class, new IntVector2Serializer());
        AnnotatedJson.register(json, Vector2.class, new Vector2Serializer(true));
        AnnotatedJson.register(json, IntBoundingBox.class, new IntBoundingBoxSerializer());
    }
}
