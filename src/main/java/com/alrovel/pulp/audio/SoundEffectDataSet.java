/*
 * Reads and writes the JSON file for one sound set, which holds a list of SoundEffectData entries
 * under "sound-data-set". Both directions use setupJson so entries can be subclasses of
 * SoundEffectData.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.system.ClassCache;

import java.io.IOException;

@JsonSerializable
public class SoundEffectDataSet {

    @JsonSerialize(name = "sound-data-set", array = @JsonArray(SoundEffectData.class))
    private Array<SoundEffectData> soundDataSet;

    public SoundEffectDataSet() {
        soundDataSet = new Array<>();
    }

    public Array<SoundEffectData> getSoundDataSet() { return soundDataSet; }

    /**
     * Built once for the class, so reads reuse the reader that was set up with the registered
     * subclasses.
     */
    private final static Json reader = AnnotatedJson.newReader(SoundEffectDataSet.class, SoundEffectDataSet::setupJson);

    /**
     * An IOException is rethrown as an unchecked GdxRuntimeException, so one unreadable file stops
     * the whole load that called this.
     */
    public static SoundEffectDataSet loadFromFile(FileHandle path) {
        try {
            return AnnotatedJson.read(path, SoundEffectDataSet.class, reader);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    public static void saveToFile(SoundEffectDataSet dataSet, FileHandle path) {
        try {
            AnnotatedJson.write(path, dataSet, SoundEffectDataSet.class, SoundEffectDataSet::setupJson);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * Registers SoundEffectData subclasses from ClassCache whose names contain "pulp.audio", such
     * as TimedPingPongSound.TimedPingPongSoundData, so that JSON entries can deserialize as those
     * subtypes.
     */
    private static void setupJson(Json json) {
        AnnotatedJson.registerSubclasses(
            json, SoundEffectData.class, ClassCache.get(), filter -> filter.contains("pulp.audio")
        );
    }

}
