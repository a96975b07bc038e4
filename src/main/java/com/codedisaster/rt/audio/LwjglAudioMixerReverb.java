/*
 * Wraps one OpenAL EFX auxiliary effect slot holding an EAX reverb effect, which sources reach
 * through their auxiliary send. Changes to parameters, gain or the enabled state only update the
 * effect object and set a dirty flag. The next bind re-attaches the effect to the slot so the slot
 * picks up the new settings, then points the source's send at it. A negative slot index marks
 * effects as unsupported, and then every EFX call is skipped.
 */
package com.codedisaster.rt.audio;

import org.lwjgl.openal.AL11;

import static org.lwjgl.openal.EXTEfx.*;

class LwjglAudioMixerReverb extends LwjglAudioResource implements AudioMixerReverb {

	private int effectSlot;
	private int effect;

	private final boolean supported;
	private boolean enabled;
	/**
	 * Set by every change to the effect, its gain or the enabled state, and cleared only in bind
	 * once the slot has been refreshed.
	 */
	private boolean effectNeedsRebind;

	private float effectSlotGain = 1.0f;

	LwjglAudioMixerReverb(int effectSlotIndex) {
		supported = effectSlotIndex >= 0;
		enabled = supported;

		if (!supported) {
			return; // effects not supported
		}

		// effect slot and reverb effect

		effectSlot = alGenAuxiliaryEffectSlots();
		checkALError();

		effect = alGenEffects();
		checkALError();

		alEffecti(effect, AL_EFFECT_TYPE, AL_EFFECT_EAXREVERB);
		checkALError();

		effectNeedsRebind = true;
	}

	@Override
	public void close() throws Exception {
		if (!supported) {
			return;
		}

		alDeleteEffects(effect);
		checkALError();

		alDeleteAuxiliaryEffectSlots(effectSlot);
		checkALError();
	}

	@Override
	public void enable(boolean enabled) {
		this.enabled = enabled;
		effectNeedsRebind = true;
	}

	@Override
	public void bind(int source) {
		if (!supported) {
			return; // effects not supported
		}

		// A disabled reverb still receives bind calls, which clear the source's send instead.
		if (!enabled) {
			unbind(source);
			return;
		}

		if (effectNeedsRebind) {
			// detach the effect from the slot before attaching it again
			alAuxiliaryEffectSloti(effectSlot, AL_EFFECTSLOT_EFFECT, 0);
			checkALError();
			alAuxiliaryEffectSloti(effectSlot, AL_EFFECTSLOT_EFFECT, effect);
			checkALError();
			// The slot gain is written only here, so setEffectSlotGain changes nothing audible
			// until the next bind.
			alAuxiliaryEffectSlotf(effectSlot, AL_EFFECTSLOT_GAIN, effectSlotGain);
			checkALError();
			effectNeedsRebind = false;
		}

		// Uses auxiliary send 0 with no send filter; binding the same source again simply replaces
		// its routing.
		AL11.alSource3i(source, AL_AUXILIARY_SEND_FILTER, effectSlot, 0, 0);
		checkALError();
	}

	@Override
	public void unbind(int source) {
		if (!supported) {
			return; // effects not supported
		}

		AL11.alSource3i(source, AL_AUXILIARY_SEND_FILTER, AL_EFFECTSLOT_NULL, 0, 0);
		checkALError();
	}

	@Override
	public void resetEffect(AudioFilterReverb type) {
		if (!supported) {
			return;
		}

		type.desc.reset(effect);
		checkALError();
		effectNeedsRebind = true;
	}

	@Override
	public void setEffect(AudioFilterReverb type, float value) {
		if (!supported) {
			return;
		}

		type.desc.set(effect, value);
		checkALError();
		effectNeedsRebind = true;
	}

	@Override
	public void setEffect(AudioFilterReverb type, float[] values) {
		if (!supported) {
			return;
		}

		type.desc.set(effect, values);
		checkALError();
		effectNeedsRebind = true;
	}

	@Override
	public void setEffectSlotGain(float gain) {
		effectSlotGain = gain;
		effectNeedsRebind = true;
	}

	@Override
	public void setEffect(AudioFilterReverb type, boolean value) {
		if (!supported) {
			return;
		}

		type.desc.set(effect, value);
		checkALError();
		effectNeedsRebind = true;
	}


}
