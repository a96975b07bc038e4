/*
 * A named collection of level and room stencils plus a generator config, read from and written to
 * a JSON file whose root object holds an array of sets. read wraps IO failures in
 * GdxRuntimeException, while write passes IOException on to the caller. The reader and the writer
 * register the same Stencil and config subclasses, so polymorphic entries resolve both ways.
 */
package com.alrovel.pulp.game.generator;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.generator.assets.LevelStencil;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.generator.LevelGeneratorConfig;

import java.io.IOException;

@JsonSerializable
public class StencilSet implements Disposable {
    @JsonSerialize public String name;
    @JsonSerialize public LevelGeneratorConfig config;
    /**
     * Both arrays start empty with initial capacity 0.
     */
    @JsonSerialize(array = @JsonArray(LevelStencil.class)) public Array<LevelStencil> levelStencils = new Array<>(0);
    @JsonSerialize(array = @JsonArray(RoomStencil.class)) public Array<RoomStencil> roomStencils = new Array<>(0);

    public StencilSet() {
    }

    /**
     * Shares the config and both arrays with the source instead of copying them.
     */
    public StencilSet(StencilSet jsonData) {
        this.name = jsonData.name;
        this.config = jsonData.config;
        this.levelStencils = jsonData.levelStencils;
        this.roomStencils = jsonData.roomStencils;
    }

    /**
     * Does nothing, so the stencils held in the arrays are not disposed here.
     */
    @Override
    public void dispose() {
    }

    /**
     * Built once when the class loads, each with the same subclass registrations.
     */
    private static final Json READER = AnnotatedJson.newReader(StencilSet.class, StencilSet::setupJson);
    private static final Json WRITER = AnnotatedJson.newWriter(StencilSet.class, StencilSet::setupJson);

    @JsonSerializable
    private static class Sets {
        @JsonSerialize(array = @JsonArray(StencilSet.class)) public Array<StencilSet> sets;
    }

    /**
     * Returns the sets array from the file.
     */
    public static Array<StencilSet> read(FileHandle path) {
        try {
            Sets jsonData = AnnotatedJson.read(path, Sets.class, READER);
            return jsonData.sets;
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    public static void write(FileHandle path, Array<StencilSet> stencilSets) throws IOException {
        Sets jsonData = new Sets();
        jsonData.sets = stencilSets;
        AnnotatedJson.write(path, true, jsonData, WRITER);
    }

    /**
     * Keeps only the classes whose name contains the given package fragment, the same as
     * Stencil.setupJson.
     */
    private static void setupJson(Json json) {
        AnnotatedJson.registerSubclasses(json, Stencil.class, ClassCache.get(), filter -> filter.contains("generator.assets"));
        AnnotatedJson.registerSubclasses(json, LevelGeneratorConfig.class, ClassCache.get(), filter -> filter.contains("generator.generator"));
    }

}
