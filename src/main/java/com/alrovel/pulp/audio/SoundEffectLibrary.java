/*
 * Builds a registry of sound sets, one for each JSON file found under a folder tree, and resolves
 * a set id plus a sound id to a SoundEffect. loadAll walks the tree, turns each file into a
 * SoundEffectSet through SoundEffectDataSet and processDataSet, and then picks a fallback effect.
 * Lookups pick the sound for the current or a given audio environment, and return the fallback
 * when the set or the sound is missing.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;

// this class manages all of the individual sound effect sets
// and is responsible for loading all of their respective json files
public class SoundEffectLibrary {

    private ObjectMap<String, SoundEffectSet> soundEffectSets;

    /**
     * Stays null until loadAll sets it, and stays null if "ui"/"MouseDecline" cannot be found, so
     * callers may still receive null.
     */
    private SoundEffect FALLBACK_SOUNDEFFECT;

    public SoundEffectLibrary() {
        soundEffectSets = new ObjectMap<>();
    }

    // automatically use environment
    public SoundEffect getSound(String setId, String soundId) {
        // When the music manager reports no environment, DesertOutdoor is used, the same default
        // SoundEffectSet applies.
        AudioEnvironmentType type = PulpHero.musicManager.getCurrentEnvironment();
        if(type == null) {
            type = AudioEnvironmentType.DesertOutdoor;
        }
        return getSound(setId, soundId, type);
    }

    // manually provide environmentType
    public SoundEffect getSound(String setId, String soundId, AudioEnvironmentType type) {

        SoundEffectSet set = getSet(setId);

        if (set == null) {
            PulpHero.log.error("SoundSet not found {}", setId);
            return FALLBACK_SOUNDEFFECT;
        }

        SoundEffect effect = set.getSound(soundId, type);
        if (effect == null) {
            return FALLBACK_SOUNDEFFECT;
        }

        return effect;
    }

    public SoundEffectSet getSet(String setId) {
        return soundEffectSets.get(setId, null);
    }

    public static SoundEffectLibrary loadAll(FileHandle path) {
        SoundEffectLibrary library = new SoundEffectLibrary();
        loadFolderRecursively(path, library);

        // Must run after loading, because the fallback is itself looked up in the loaded sets.
        library.FALLBACK_SOUNDEFFECT = library.getSound("ui", "MouseDecline");

        return library;
    }

    private static void loadFolderRecursively(FileHandle path, SoundEffectLibrary library) {

        for (FileHandle file : path.list()) {

            if (file.isDirectory()) {
                loadFolderRecursively(file, library);
            } else {

                if (file.extension().equalsIgnoreCase("json")) {

                    SoundEffectDataSet setData = SoundEffectDataSet.loadFromFile(file);
                    SoundEffectSet effectSet = new SoundEffectSet();
                    effectSet.processDataSet(setData);

                    // The set id is the file name without extension, so ui.json becomes "ui"; a
                    // file with the same name in another folder replaces the one loaded before it.
                    library.soundEffectSets.put(file.nameWithoutExtension(), effectSet);
                }

            }

        }

    }


}
