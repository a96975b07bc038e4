/*
 * Plays one of several named sounds, each wrapped as a BaseSound and chosen at random on every
 * play. Volume and the optional random pitch are applied to the chosen sound just before it plays;
 * the pan, pitch and reverb setters apply to all the sounds at once.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;

public class RoundRobinSound implements SoundEffect {

	public static class RoundRobinSoundData extends SoundEffectData {
		@JsonSerialize(name = "sound-effects")
		public String[] soundEffects;

		@JsonSerialize(name = "randomize-pitch")
		public boolean randomizePitch = false;

		@JsonSerialize(name = "max-pitch-up")
		public float maxPitchUp = 1.00f;

		@JsonSerialize(name = "max-pitch-down")
		public float maxPitchDown = 1.00f;
	}

	private RoundRobinSoundData data;
	private SoundEffect[] soundEffects;

	public RoundRobinSound(RoundRobinSoundData data) {
		this.data = data;

		soundEffects = new SoundEffect[data.soundEffects.length];
		for (int i = 0; i < data.soundEffects.length; i++) {
			String soundEffectName = data.soundEffects[i];
			soundEffects[i] = new BaseSound(soundEffectName);
			soundEffects[i].setReverb(data.reverb);
			soundEffects[i].setReverbGain(data.reverbGain);
		}
	}

	@Override
	public void setPitch(float pitch) {
		for (SoundEffect sound : soundEffects) {
			sound.setPitch(pitch);
		}
	}

	@Override
	public void setPan(float pan) {
		for (SoundEffect sound : soundEffects) {
			sound.setPan(pan);
		}
	}

	@Override
	public void setReverb(boolean reverb) {
		for (SoundEffect sound : soundEffects) {
			sound.setReverb(reverb);
		}
	}

	@Override
	public void play() {
		// MathUtils.random(int, int) includes both ends, so every index from 0 to length-1 can be
		// picked.
		play(MathUtils.random(0, soundEffects.length - 1));
	}

	/**
	 * index must lie within the sound array; a random pitch set here stays on that sound after it
	 * plays, until it is set again.
	 */
	public void play(int index) {
		if (data.randomizePitch) {
			// The pitch is uniform between 1 - maxPitchDown and 1 + maxPitchUp: with 0.1 and 0.2
			// it falls in 0.9 to 1.2, and with the 1.0 defaults in 0 to 2.
			float pitch = MathUtils.random(1.0f - data.maxPitchDown, 1.0f + data.maxPitchUp);
			soundEffects[index].setPitch(pitch);
		}
		soundEffects[index].setVolume(data.volume);
		soundEffects[index].play();
	}

	@Override
	public void stop() {
		for (SoundEffect sound : soundEffects) {
			sound.stop();
		}
	}

	@Override
	public void setVolume(float volume) {
		data.volume = volume;
	}

	@Override
	public void setReverbGain(float gain) {
		for (SoundEffect sound : soundEffects) {
			sound.setReverbGain(gain);
		}
		// Also stored in data, unlike setReverb, which only reaches the sounds.
		data.reverbGain = gain;
	}
}
