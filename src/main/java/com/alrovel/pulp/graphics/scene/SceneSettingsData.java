/*
 * Holds scene rendering settings read from and written to JSON under scenes/settings: normal and
 * fog-of-war palette names with their exposure variants, a directional light, a time-of-day tag,
 * blend options, UI tint and clouds. The static reader and writer share setupJson, which registers
 * the IntColor and IntVector2 serializers. A process-wide suffix set through setSuffix makes
 * getJsonPath prefer a suffixed file and fall back to the plain one. The readJson overloads
 * resolve a path and parse it; only the SceneData overload returns defaults when the file is
 * missing.
 */
package com.alrovel.pulp.graphics.scene;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.IntColor;
import com.badlogic.gdx.graphics.IntColorSerializer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.lang.MaybeCloseable;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector2Serializer;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.assets.PakFileReader;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.gameplay.effects.CloudEffectData;
import com.alrovel.pulp.graphics.scene.lights.DirectionalLightData;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

@JsonSerializable
public class SceneSettingsData implements AnnotatedJsonObject {

    /**
     * Wrapped in its own object so the tag serializes under "time" and is listed first as an
     * editable property (sortIndex 0).
     */
    @JsonSerializable
    public static class TimeOfDayData {
        @JsonSerialize @ObjectProperty(label = "Time of Day", sortIndex = 0)                                            public TimeOfDay timeOfDay = TimeOfDay.Always;
    }
    @JsonSerializable
    public static class BlendOptions {
        @JsonSerialize                                                                                                public boolean fadeOverZero = false;
    }

    /**
     * All four palette names start at the same default, and onJsonRead copies the base names into
     * the exposure names when those come back null.
     */
    @JsonSerialize(name = "palette")                                                                                    public String paletteName = DEFAULT_PALETTE_NAME;
    @JsonSerialize(name = "fowPalette")                                                                                 public String fowPaletteName = DEFAULT_PALETTE_NAME;
    @JsonSerialize(name = "paletteExposure")                                                                            public String paletteExpName = DEFAULT_PALETTE_NAME;
    @JsonSerialize(name = "fowPaletteExposure")                                                                         public String fowPaletteExpName = DEFAULT_PALETTE_NAME;
    @JsonSerialize                                                                                                      public DirectionalLightData directionalLight = new DirectionalLightData();
    @JsonSerialize(name = "time")                                                                                       public TimeOfDayData timeOfDayData = new TimeOfDayData();
    @JsonSerialize(name = "blend")                                                                                      public BlendOptions blend = new BlendOptions();
    @JsonSerialize                                                                                                      public IntColor uiTint = IntColor.WHITE;
    @JsonSerialize                                                                                                      public CloudEffectData clouds = new CloudEffectData();

    /**
     * Name of the default settings file; readJson(SceneData, boolean) logs no error when this file
     * is missing.
     */
    public static final String DEFAULT_SETTINGS = "defaultSettings";
    private static final String DEFAULT_PALETTE_NAME = "pulp001MidDay";

    /**
     * Shared by every lookup; null means no suffix, and setSuffix never stores an empty string.
     */
    private static String suffix = "__dummy__";

    private static final Json reader = AnnotatedJson.newReader(SceneSettingsData.class, SceneSettingsData::setupJson);
    private static final Json writer = AnnotatedJson.newWriter(SceneSettingsData.class, SceneSettingsData::setupJson);

    @Override
    public void onJsonWrite() {
    }

    @Override
    public void onJsonRead() {

        // exposure palettes fall back to the base palettes when missing
        if(paletteExpName == null) paletteExpName = paletteName;
        if(fowPaletteExpName == null) fowPaletteExpName = fowPaletteName;
    }

    public static String getSuffix() {
        return suffix;
    }

    /**
     * Returns true only when the stored suffix changes, and logs the new value ("none" for null).
     * An empty string becomes null first, so setSuffix("") with no suffix set returns false, and
     * setting the same suffix twice returns false the second time.
     */
    public static boolean setSuffix(String val) {
        if (val != null && val.isEmpty()) val = null;
        if (val == null && suffix == null) return false;
        if (val != null && val.equals(suffix)) return false;

        suffix = val;
        GameStatics.log.info("use scene settings set: '{}'", suffix != null ? suffix : "none");
        return true;
    }

    /**
     * A missing file is not an error here: a fresh instance with field defaults is returned.
     */
    public static SceneSettingsData readJson(SceneData scene, boolean useSuffix) {
        final FileHandle path = getJsonPath(scene.settingsName, useSuffix);
        if (!path.exists()) {

            if(!scene.settingsName.equals(DEFAULT_SETTINGS)) {
                GameStatics.log.error("No scene settings '{}' found, using default", scene.settingsName);
            }
            return new SceneSettingsData();
        }

        return readJson(path);
    }

    /**
     * This overload does not check that the file exists, so a missing file goes straight to the
     * reader.
     */
    public static SceneSettingsData readJson(String name, boolean useSuffix) {
        return readJson(getJsonPath(name, useSuffix));
    }

    public static SceneSettingsData readJson(FileHandle path) {
        // The value from mapInScenes stays open for the read and is closed by try-with-resources
        // either way; an IOException becomes an unchecked GdxRuntimeExceptionWithLog naming the
        // path.
        try (MaybeCloseable ignored = PakFileReader.mapInScenes(path)) {
            return AnnotatedJson.read(path, SceneSettingsData.class, reader);
        } catch (IOException ex) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading scene from {}", path.path());
        }
    }

    /**
     * With suffix "winter" and name "forest", it tries scenes/settings/forest_winter.json and
     * falls back to scenes/settings/forest.json if that file is absent.
     */
    public static FileHandle getJsonPath(String name, boolean useSuffix) {
        if (useSuffix && suffix != null) {
            FileHandle path = PathResolver.resolveAssetFile("scenes/settings/" + name + "_" + suffix + ".json");
            if (path.exists()) return path;
        }

        return PathResolver.resolveAssetFile("scenes/settings/" + name + ".json");
    }

    public static void writeJson(FileHandle path, SceneSettingsData scene) {
        try {
            AnnotatedJson.write(path, scene, writer);
        } catch (IOException ex) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing scene to {}", path.path());
        }
    }

    private static void setupJson(Json json) {
        AnnotatedJson.register(json, IntColor.class, new IntColorSerializer());
        AnnotatedJson.register(json, IntVector2.class, new IntVector2Serializer());
    }
}
