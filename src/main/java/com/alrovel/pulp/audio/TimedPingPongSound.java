/*
 * Repeats a PingPongSound at randomized intervals while it is playing, driven by update calls
 * through TimedSound. play and stop only switch a flag and reset the timing, and update triggers
 * the sound and picks the next interval. Volume is stored in the data and applied at each trigger,
 * while the other controls go straight to the inner sound.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;
import com.alrovel.pulp.game.PulpHero;

// modified ping pong sound, which will play at a particular frequency
public class TimedPingPongSound implements SoundEffect, TimedSound {

    public static class TimedPingPongSoundData extends SoundEffectData {

        @JsonSerialize
        public PingPongSound.PingPongSoundData sound;

        @JsonSerialize
        public float frequency;

        @JsonSerialize(name = "frequency-variance")
        public float frequencyVariance;

    }

    private TimedPingPongSoundData data;

    private PingPongSound sound;

    // timing control
    private float nextFrequency;
    private float stateTime;

    private boolean playing;

    /**
     * data.sound must resolve to a PingPongSound, or the cast fails.
     */
    public TimedPingPongSound(TimedPingPongSoundData data) {
        this.data = data;

        // get sound from audio manager
        sound = (PingPongSound) PulpHero.audio.getSoundEffect(data.sound);

        // post create calls to all specific classes
        sound.setReverb(data.reverb);
        sound.setReverbGain(data.reverbGain);
    }

    /**
     * Nothing sounds until update runs; with stateTime and nextFrequency both at zero, the first
     * update with a positive delta triggers at once.
     */
    @Override
    public void play() {
        playing = true;
    }

    @Override
    public void stop() {
        playing = false;
        // Setting stateTime equal to nextFrequency makes the first update after the next play
        // trigger immediately.
        stateTime = data.frequency;
        nextFrequency = data.frequency;
        // when stopping always go back to a forward playing state
        sound.setPing(false);
    }

    @Override
    public void update(float deltaTime) {
        if(playing) {
            stateTime += deltaTime;

            if (stateTime > nextFrequency) {
                // Subtracting keeps the overshoot, so timing does not drift; for example, with
                // stateTime 2.3 and interval 2 it becomes 0.3.
                stateTime -= nextFrequency;

                sound.setVolume(data.volume);

                sound.play();

                // always update next frequency with variance
                nextFrequency = MathUtils.random(data.frequency - data.frequencyVariance, data.frequency + data.frequencyVariance);
            }
        }
    }

    @Override
    public void setVolume(float x) {
        // Changes the shared data object and takes effect at the next trigger.
        data.volume = x;
    }

    @Override
    public void setPitch(float x) {
        sound.setPitch(x);
    }

    @Override
    public void setPan(float x) {
        sound.setPan(x);
    }

    @Override
    public void setReverb(boolean x) {
        sound.setReverb(x);
    }

    @Override
    public void setReverbGain(float x) {
        sound.setReverbGain(x);
    }
}
