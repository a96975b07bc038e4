/*
 * Base for the JSON-loaded effect collections: subclasses expose their array through getEffects,
 * onJsonRead indexes that array by id, and getEffectById looks entries up. readEffectsJson reads a
 * subclass from a file with serializers for integer vectors and colors registered, and rethrows
 * IOException as the unchecked GdxRuntimeException.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.IntColor;
import com.badlogic.gdx.graphics.IntColorSerializer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector2Serializer;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.IntVector3Serializer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.IOException;

@JsonSerializable abstract class Effects<T extends EffectData> implements AnnotatedJsonObject {

    abstract Array<T> getEffects();

    private ObjectMap<String, T> effectsById;
    /**
     * Returns null for an unknown id; effectsById is set only once onJsonRead has run.
     */
    public T getEffectById(String id) { return effectsById.get(id); }

    @Override public void onJsonWrite() {}

    @Override
    public void onJsonRead() {
        Array<T> effects = getEffects();
        // Sized from the array; an effect whose id repeats an earlier one replaces it in the map.
        effectsById = new ObjectMap<String,T>(effects.size);
        for (int i = 0; i < effects.size; i++) {
            T effect = effects.get(i);
            effectsById.put(effect.getId(), effect);
        }
    }

    static <E extends EffectData,T extends Effects<E>> T readEffectsJson(FileHandle path, Class<T> effectsType) {
        try {
            return AnnotatedJson.read(path, effectsType, Effects::setupJson);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * Registered so that fields of type IntVector2, IntVector3 and IntColor in the effect data
     * classes can be read.
     */
    static void setupJson(Json json) {
        AnnotatedJson.register(json, IntVector2.class, new IntVector2Serializer());
        AnnotatedJson.register(json, IntVector3.class, new IntVector3Serializer());
        AnnotatedJson.register(json, IntColor.class, new IntColorSerializer());
    }
}
