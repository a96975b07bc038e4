/*
 * Binds sources to one reverb, enables it, and sets its send gain and AudioFilterReverb
 * parameters.
 */
package com.codedisaster.rt.audio;

public interface AudioMixerReverb {

	void bind(int source);

	void unbind(int source);

	void enable(boolean enable);

	void resetEffect(AudioFilterReverb effectId);

	void setEffect(AudioFilterReverb effectId, float value);

	void setEffect(AudioFilterReverb effectId, float[] values);

	void setEffectSlotGain(float gain);

	void setEffect(AudioFilterReverb effectId, boolean value);

}
