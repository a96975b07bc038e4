/*
 * Plays one named sample with settings held in a serializable data object. The setters only change
 * that data, so they take effect on the next play. The mixer channel of the last play is kept, -1
 * when there is none, and stop uses it.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;

public class BaseSound implements SoundEffect {
    private BaseSoundData data;
    private SoundSample soundSample;

    public static class BaseSoundData extends SoundEffectData{
        @JsonSerialize(name = "sample-id") public String sampleId;

        @JsonSerialize public float pan = 0f;
        @JsonSerialize public float pitch = 1f;
        @JsonSerialize public boolean looping = false;
    }

    private int channel = -1;

    BaseSound(String sampleId) {
        this.data = new BaseSoundData();
        this.data.sampleId = sampleId;
        // The sample is looked up once here; if it is missing the field stays null and play logs
        // an error instead of playing.
        this.soundSample = PulpHero.audio.getSoundSample(data.sampleId);
    }

    BaseSound(BaseSoundData data) {
        this.data = data;
        this.soundSample = PulpHero.audio.getSoundSample(this.data.sampleId);
    }

    @Override
    public void setVolume(float volume) {
        this.data.volume = volume;
    }

    @Override
    public void setPan(float pan) {
        this.data.pan = pan;
    }

    @Override
    public void setPitch(float pitch) {
        this.data.pitch = pitch;
    }

    @Override
    public void setReverb(boolean reverb) {
        this.data.reverb = reverb;
    }

    @Override
    public void setReverbGain(float gain) {
        this.data.reverbGain = gain;
    }

    @Override
    public void play() {
        if (soundSample == null) {
            PulpHero.log.error("Couldn't play sound with sample {}", data.sampleId);
            return;
        }
        // A looping sound stops its previous channel first, so repeated plays do not stack loops.
        // Non-looping plays overlap, and only the newest channel is kept.
        if (data.looping) {
            stop();
        }
        channel = PulpHero.audio.playSound(soundSample, data.volume, data.reverbGain, data.looping, data.reverb);
        if (channel == -1) {
            return;
        }

        // The unscaled data volume is passed here because setChannelPan applies the master sample
        // volume itself.
        PulpHero.audio.setChannelPan(channel, data.pan,  data.volume);
        PulpHero.audio.setChannelPitch(channel, data.pitch);
    }

    @Override
    public void stop() {
        if (channel == -1) {
            return;
        }

        PulpHero.audio.stopChannel(channel);
        channel = -1;
    }

}
