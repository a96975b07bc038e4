/*
 * Defines the JSON model for decal definitions: each entry has a name, an asset path and optional
 * color masks, and the file's top level holds the entries in a decals array. readJson and
 * writeJson wrap annotated JSON reading and writing, and turn an IOException into a runtime
 * exception that is logged with the file path.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.adapter.GameStatics;

import java.io.IOException;

@JsonSerializable
public class VoxelDecalData {
    @JsonSerialize
    public String name;
    @JsonSerialize
    public String assetPath;
    /**
     * createIfNull is false, so this stays null when the entry has no masks, and readers such as
     * the mask lookup receive null.
     */
    @JsonSerialize(createIfNull = false)
    public ColorMaskData[] colorMasks;

    @JsonSerializable
    public static class JsonData {
        @JsonSerialize(array = @JsonArray(VoxelDecalData.class))
        public Array<VoxelDecalData> decals;
    }

    public static Array<VoxelDecalData> readJson(FileHandle path) {
        try {
            // The empty callback leaves the Json reader's settings as they are.
            JsonData jsonData = AnnotatedJson.read(path, JsonData.class, (Json json) -> {
            });
            return jsonData.decals;
        }
        catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading decals from {}", path.path());
        }
    }

    public static void writeJson(FileHandle path, Array<VoxelDecalData> decals) {
        try {
            JsonData jsonData = new JsonData();
            jsonData.decals = decals;
            // Writing passes no extra Json configuration.
            AnnotatedJson.write(path, jsonData, JsonData.class, null);
        }
        catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing decals to {}", path.path());
        }
    }

}
