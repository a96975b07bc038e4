/*
 * Holds, for each audio environment, a map from sound id to a SoundEffect built from JSON data.
 * processDataSet rebuilds these maps from a SoundEffectDataSet, creating one effect object per
 * entry and registering it under each of its environments. getSound reads them back, falling back
 * to the DesertOutdoor entry, and it needs processDataSet to have run first, because the maps do
 * not exist before that.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;

// a set of sounds for a particular character or mapping to a particular area
public class SoundEffectSet {

    /**
     * The outer key is the environment and the inner key is the sound id.
     */
    private ObjectMap<AudioEnvironmentType, ObjectMap<String, SoundEffect>> soundEffectSet;

    public SoundEffectSet() {

    }

    public void processDataSet(SoundEffectDataSet dataSet) {

        // Created on first use with an empty map for every environment, so
        // soundEffectSet.get(type) is non-null afterwards.
        if(soundEffectSet == null) {
            soundEffectSet = new ObjectMap<>();
            for(AudioEnvironmentType type : AudioEnvironmentType.values()) {
                soundEffectSet.put(type, new ObjectMap<>());
            }
        }
        // clear each set of sound effects
        for(AudioEnvironmentType type : AudioEnvironmentType.values()) {
            // Clearing makes a second call replace the earlier contents instead of merging with
            // them.
            soundEffectSet.get(type).clear();
        }

        // setups each sound effect and puts in the correct map
        for(SoundEffectData soundEffectData : dataSet.getSoundDataSet()) {
            // Entries without an "environments" list go only under DesertOutdoor.
            AudioEnvironmentType[] types;
            if(soundEffectData.audioEnvironments == null) {
                types = new AudioEnvironmentType[]{ AudioEnvironmentType.DesertOutdoor };
            } else {
                types = soundEffectData.audioEnvironments;
            }

            // One instance is shared by all of the listed environments, so playback state such as
            // a round-robin position is shared across them. Data types that match none of the
            // branches below are dropped without any message.
            if(soundEffectData instanceof BaseSound.BaseSoundData) {
                BaseSound baseSound = new BaseSound((BaseSound.BaseSoundData) soundEffectData);

                for(AudioEnvironmentType type : types) {
                    soundEffectSet.get(type).put(soundEffectData.soundId, baseSound);
                }

            } else if(soundEffectData instanceof ChanceRoundRobinSound.ChanceRoundRobinSoundData) {
                ChanceRoundRobinSound chanceRoundRobinSound = new ChanceRoundRobinSound( (ChanceRoundRobinSound.ChanceRoundRobinSoundData) soundEffectData );

                for(AudioEnvironmentType type : types) {
                    soundEffectSet.get(type).put(soundEffectData.soundId, chanceRoundRobinSound);
                }

            } else if(soundEffectData instanceof RoundRobinSound.RoundRobinSoundData) {
                RoundRobinSound roundRobinSound = new RoundRobinSound( (RoundRobinSound.RoundRobinSoundData) soundEffectData );

                for(AudioEnvironmentType type : types) {
                    soundEffectSet.get(type).put(soundEffectData.soundId, roundRobinSound);
                }

            } else if(soundEffectData instanceof PingPongSound.PingPongSoundData) {
                PingPongSound pingPongSound = new PingPongSound( (PingPongSound.PingPongSoundData) soundEffectData );

                for(AudioEnvironmentType type : types) {
                    soundEffectSet.get(type).put(soundEffectData.soundId, pingPongSound);
                }

            } else if(soundEffectData instanceof TimedPingPongSound.TimedPingPongSoundData) {
                TimedPingPongSound timedPingPongSound = new TimedPingPongSound( (TimedPingPongSound.TimedPingPongSoundData) soundEffectData );

                for(AudioEnvironmentType type : types) {
                    soundEffectSet.get(type).put(soundEffectData.soundId, timedPingPongSound);
                }

            }
        }

    }

    /**
     * Requires processDataSet to have run first, because before that soundEffectSet is null.
     */
    public SoundEffect getSound(String id, AudioEnvironmentType audioEnvironmentType) {
        if(audioEnvironmentType == null) {
            audioEnvironmentType = AudioEnvironmentType.DesertOutdoor;
        }
        // get the sound for the specific environment, or default to the Desert
        SoundEffect effect = soundEffectSet.get(audioEnvironmentType).get(id, soundEffectSet.get(AudioEnvironmentType.DesertOutdoor).get(id, null));
        if (effect != null) {
            return effect;
        }

        PulpHero.log.error("SoundEffect not found {}", id);
        // A missing sound is logged and returned as null; SoundEffectLibrary turns this null into
        // its fallback.
        return null;
    }

}
