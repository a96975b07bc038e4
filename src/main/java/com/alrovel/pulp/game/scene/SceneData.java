/*
 * Is the JSON-backed form of a whole scene: its rooms, the name of its settings and two snapshot
 * rectangles. Scenes load from a file, with the scenes pak mapped in for the read, or from
 * gzip-compressed bytes, and save the same two ways. Each path goes through one shared static
 * reader or writer configured by setupJson. After either kind of load every room's layers are
 * sorted. Any IOException is printed and rethrown unchecked with a log message naming the file
 * path, so callers handle no checked errors.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.lang.MaybeCloseable;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntRectangleSerializer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector2Serializer;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.IntVector3Serializer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.assets.PakFileReader;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;

import java.io.IOException;

@JsonSerializable
public class SceneData {

    @JsonSerialize(array = @JsonArray(RoomData.class))
    public Array<RoomData> rooms;
    @JsonSerialize(name = "settings")
    public String settingsName = "defaultSettings";
    @JsonSerialize
    public IntRectangle snapshotBounds = new IntRectangle();
    @JsonSerialize
    public IntRectangle snapshotCrop = new IntRectangle();

    /**
     * Built once at class load and shared by all calls; both use setupJson, so reading and writing
     * handle the same types.
     */
    private static Json reader = AnnotatedJson.newReader(SceneData.class, SceneData::setupJson);
    private static Json writer = AnnotatedJson.newWriter(SceneData.class, SceneData::setupJson);

    public static SceneData readJson(FileHandle path) {
        SceneData jsonData = readJson0(path);
        // readJson0 returns only after the whole file is parsed, so layers are sorted on the
        // complete object.
        Iterables.forEach(jsonData.rooms, RoomData::sortLayers);
        return jsonData;
    }

    public static void writeJson(FileHandle path, SceneData scene) {
        try {
            AnnotatedJson.write(path, scene, writer);
        } catch (IOException e) {
            e.printStackTrace();
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing scene to {}", path.path());
        }
    }

    public static SceneData readJson(byte[] bytes) {
        try {
            SceneData jsonData = AnnotatedJson.readGZip(bytes, SceneData.class, reader);

            Iterables.forEach(jsonData.rooms, RoomData::sortLayers);

            return jsonData;
        } catch (IOException e) {
            e.printStackTrace();
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error reading scene from memory");
        }
    }

    public static byte[] writeJson(SceneData scene) {
        try {
            return AnnotatedJson.writeGZip(scene, writer);
        } catch (IOException e) {
            e.printStackTrace();
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing scene to memory");
        }
    }

    private static SceneData readJson0(FileHandle path) {
        // The try-with-resources keeps the scenes pak mapping open only for this read and closes
        // it even when the read throws.
        try (MaybeCloseable ignored = PakFileReader.mapInScenes(path)) {
            return AnnotatedJson.read(path, SceneData.class, reader);
        } catch (IOException e) {
            e.printStackTrace();
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading scene from {}", path.path());
        }
    }

    private static void setupJson(Json json) {
        // Rectangles and int vectors use custom serializers. Attributes are polymorphic, so
        // GameObjectAttribute subclasses from the class cache, filtered to those containing
        // objects.attributes, are registered so they can be read back by type.
        AnnotatedJson.register(json, IntVector2.class, new IntVector2Serializer());
        AnnotatedJson.register(json, IntVector3.class, new IntVector3Serializer());
        AnnotatedJson.register(json, IntRectangle.class, new IntRectangleSerializer());
        AnnotatedJson.registerSubclasses(json, GameObjectAttribute.class, ClassCache.get(), filter -> filter.contains("objects.attributes"));
    }

    public static FileHandle getEmptySceneFile() {
        // Gdx.files stays null until a libGDX backend sets it; without it the handle is built
        // directly with the same internal path.
        if (Gdx.files != null) {
            return Gdx.files.internal("base/game/emptyScene.json");
        }
        return new InternalFileHandle("base/game/emptyScene.json");
    }

    /**
     * FileHandle's constructor taking a path and a file type is protected; this subclass exposes
     * it to build an Internal handle without Gdx.files.
     */
    private static class InternalFileHandle extends FileHandle {
        InternalFileHandle(String path) {
            super(path, Files.FileType.Internal);
        }
    }

}
