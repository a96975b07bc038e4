/*
 * Alternates between two sound effects, so consecutive plays use different sounds. The constructor
 * fetches both from the audio manager and applies the data's reverb settings; volume is kept in
 * the data and copied to both sounds just before each play.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;

public class PingPongSound implements SoundEffect {

	public static class PingPongSoundData extends SoundEffectData {
		@JsonSerialize(name = "sound-a")
		SoundEffectData soundA;

		@JsonSerialize(name = "sound-b")
		SoundEffectData soundB;
	}

	/**
	 * False at start, so the first play uses soundB.
	 */
	private boolean ping;
	private SoundEffect soundA;
	private SoundEffect soundB;
	private PingPongSoundData data;

	public PingPongSound(PingPongSoundData data) {
		this.data = data;
		soundA = PulpHero.audio.getSoundEffect(data.soundA);
		soundA.setReverb(data.reverb);
		soundB = PulpHero.audio.getSoundEffect(data.soundB);
		soundB.setReverb(data.reverb);

		soundA.setReverbGain(data.reverbGain);
		soundB.setReverbGain(data.reverbGain);
	}

	@Override
	public void play() {
		soundA.setVolume(data.volume);
		soundB.setVolume(data.volume);
		if (ping) {
			soundA.play();
		} else {
			soundB.play();
		}
		ping = !ping;
	}

	@Override
	public void stop() {
		// play() has already flipped ping, so the last played sound is the other one
		if (ping) {
			soundB.stop();
		} else {
			soundA.stop();
		}
	}

	/**
	 * true makes the next play use soundA, false makes it use soundB.
	 */
	public void setPing(boolean ping) {
		this.ping = ping;
	}

	/**
	 * Takes effect on the next play, which copies data.volume to both sounds.
	 */
	@Override
	public void setVolume(float volume) {
		data.volume = volume;
	}

	@Override
	public void setPitch(float pitch) {
		soundA.setPitch(pitch);
		soundB.setPitch(pitch);
	}

	@Override
	public void setPan(float pan) {
		soundA.setPan(pan);
		soundB.setPan(pan);
	}

	@Override
	public void setReverb(boolean reverb) {
		soundA.setReverb(reverb);
		soundB.setReverb(reverb);
	}

	@Override
	public void setReverbGain(float gain) {
		soundA.setReverbGain(gain);
		soundB.setReverbGain(gain);
	}
}
