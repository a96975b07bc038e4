/*
 * JSON record for one effect sprite, holding a name and an asset path. The static helpers read and
 * write the whole list wrapped in JsonData, whose effectSprites array holds the entries. Both
 * helpers turn a failing IOException into the unchecked logging exception.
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
public class EffectSprite2DData {
    @JsonSerialize  public String   name;
    @JsonSerialize  public String   assetPath;

    @JsonSerializable public static class JsonData {
        @JsonSerialize(array = @JsonArray(EffectSprite2DData.class)) public Array<EffectSprite2DData> effectSprites;
    }

    public static Array<EffectSprite2DData>     readJson(FileHandle path) {
        try {
            // The setup callback passed to the reader is empty.
            JsonData jsonData = AnnotatedJson.read(path, JsonData.class, json -> {
            });
            return jsonData.effectSprites;
        }
        catch (IOException e) {
            // The message carries the file path; the caller receives the unchecked exception, not
            // the IOException.
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading effect sprites from {}", path.path());
        }
    }

    public static void                          writeJson(FileHandle path, Array<EffectSprite2DData> effectSprites) {
        try {
            JsonData jsonData = new JsonData();
            // The caller's array is placed directly into the wrapper that gets written.
            jsonData.effectSprites = effectSprites;
            AnnotatedJson.write(path, jsonData, JsonData.class, null);
        }
        catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing effect sprites to {}", path.path());
        }
    }
}
