/*
 * Channel-based sample player: play returns a channel index that the per-channel controls take,
 * and the reverb setters adjust the shared reverb by AudioFilterReverb parameter. In
 * LwjglAudioMixer, play returns -1 when no channel can be obtained.
 */
package com.codedisaster.rt.audio;

public interface AudioMixer extends AudioResource {

	void update();

	void decayAll();

	void stopAllLooping();

	int play(Sample sample, float volume, float reverbWetGain, boolean looping, boolean reverb);

	void stop(int channel);

	void pause(int channel);

	void resume(int channel);

	void setVolume(int channel, float volume);

	void setLooping(int channel, boolean looping);

	void setPitch(int channel, float pitch);

	void setPan(int channel, float pan, float volume);

	void resetReverbEffect(AudioFilterReverb effectId);

	void setReverbEffect(AudioFilterReverb effectId, float value);

	void setReverbEffect(AudioFilterReverb effectId, float[] values);

	void setReverbEffect(AudioFilterReverb effectId, boolean value);

	void enableReverb(boolean enable);

	boolean isActive(int channel, Sample sample);

	boolean isLooping(int channel);

}
