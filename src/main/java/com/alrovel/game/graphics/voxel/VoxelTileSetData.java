/*
 * JSON model for tile set definitions. A file's root object holds a tileSets array of these
 * entries, and readJson and writeJson convert between that file and an Array. Both turn an
 * IOException into a runtime exception that is logged and names the file path.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.game.adapter.GameStatics;

import java.io.IOException;

@JsonSerializable
public class VoxelTileSetData {
    @JsonSerialize public String name;
    @JsonSerialize public String assetPath;
    @JsonSerialize public int tileWidth;
    @JsonSerialize public int tileHeight;
    /**
     * Defaults to 1, and is left out of written JSON when it equals 1; the same holds for
     * editorTileColumns.
     */
    @JsonSerialize(writeIfDefaultValue = false, defaultIntValue = 1) public int editorTileRows = 1;
    @JsonSerialize(writeIfDefaultValue = false, defaultIntValue = 1) public int editorTileColumns = 1;
    /**
     * Stays null when absent, because createIfNull is false.
     */
    @JsonSerialize(createIfNull = false) public ColorMaskData[] colorMasks;

    @JsonSerializable
    public static class JsonData {
        @JsonSerialize(array = @JsonArray(VoxelTileSetData.class)) public Array<VoxelTileSetData> tileSets;
    }

    public static Array<VoxelTileSetData> readJson(FileHandle path) {
        try {
            // Reads with an empty configuration callback.
            JsonData jsonData = AnnotatedJson.read(path, JsonData.class, json -> {});
            return jsonData.tileSets;
        } catch(IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading tile sets from {}", path.path());
        }
    }

    public static void writeJson(FileHandle path, Array<VoxelTileSetData> tileSets) {
        try {
            JsonData jsonData = new JsonData();
            jsonData.tileSets = tileSets;
            AnnotatedJson.write(path, jsonData, JsonData.class, null);
        } catch(IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing tile sets to {}", path.path());
        }
    }
}
