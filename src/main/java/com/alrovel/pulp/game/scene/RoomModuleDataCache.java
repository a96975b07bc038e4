/*
 * Reads and writes the module data cache, a JSON object whose modules array pairs each module path
 * with its RoomModuleData. Both directions register the IntVector2 and IntRectangle serializers
 * through setupJson, so bounds round-trip in the same form. Both turn an IOException into a
 * GdxRuntimeException carrying the cause.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntRectangleSerializer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector2Serializer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;

import java.io.IOException;

@JsonSerializable()
public class RoomModuleDataCache {

    /**
     * Wrapper needed because the file's root is an object holding the array, not the array itself.
     */
    @JsonSerializable()
    public static class JsonData {
        @JsonSerialize(array = @JsonArray(RoomModuleDataCache.class))
        public Array<RoomModuleDataCache> modules;
    }

    @JsonSerialize()
    public String modulePath;
    @JsonSerialize()
    public RoomModuleData moduleData;

    /**
     * Returns the array stored in the wrapper; RoomModuleGroups keys its lookups by each entry's
     * modulePath.
     */
    public static Array<RoomModuleDataCache> readJson(FileHandle path) {
        try {
            JsonData jsonData = AnnotatedJson.read(path, JsonData.class, RoomModuleDataCache::setupJson);
            return jsonData.modules;
        } catch (IOException e) {
            throw new GdxRuntimeException("Failed to load cached module data", e);
        }
    }

    public static void writeJson(FileHandle path, Array<RoomModuleDataCache> modules) {
        try {
            JsonData jsonData = new JsonData();
            jsonData.modules = modules;
            AnnotatedJson.write(path, true, jsonData, JsonData.class, RoomModuleDataCache::setupJson);
        } catch (IOException e) {
            throw new GdxRuntimeException("Failed to write cached module data", e);
        }
    }

    private static void setupJson(Json json) {
        AnnotatedJson.register(json, IntVector2.class, new IntVector2Serializer());
        AnnotatedJson.register(json, IntRectangle.class, new IntRectangleSerializer());
    }

}
