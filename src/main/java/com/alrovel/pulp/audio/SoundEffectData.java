package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

/**
 * Dynamic typing lets the JSON name the concrete data subclass, which SoundEffectSet dispatches
 * on.
 */
@JsonSerializable(dynamic = true)
public class SoundEffectData {

    /**
     * This is the lookup key within a set. A later entry with the same id replaces an earlier one.
     */
    @JsonSerialize(name = "sound-id")
    public String soundId;

    @JsonSerialize(name = "volume")
    public float volume;

    @JsonSerialize
    public boolean reverb = false;

    // percentage of volume 0 to 1
    @JsonSerialize(name = "reverb-gain")
    public float reverbGain = -1;

    // optional parameter to allow sounds to be played in different audio environments
    // DesertOutdoor by default
    @JsonSerialize(name = "environments")
    public AudioEnvironmentType[] audioEnvironments = null;

}
