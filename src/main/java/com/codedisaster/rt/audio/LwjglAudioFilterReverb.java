/*
 * Supplies the OpenAL EFX side of AudioFilterReverb. setup stores in each enum constant's desc a
 * handler holding the EAX reverb parameter enum plus its range or default. These handlers write
 * values to an AL effect object with alEffectf, alEffecti or alEffectfv. Float parameters are
 * clamped to their range, the single boolean one is sent as AL_TRUE or AL_FALSE, and the two pan
 * vectors pass through unclamped. A setter of the wrong shape throws
 * UnsupportedOperationException.
 */
package com.codedisaster.rt.audio;

import org.lwjgl.openal.EXTEfx;

import static org.lwjgl.openal.AL10.AL_FALSE;
import static org.lwjgl.openal.AL10.AL_TRUE;
import static org.lwjgl.openal.EXTEfx.*;

final class LwjglAudioFilterReverb {

	/**
	 * Must run before any desc is used. The values live in static enum constants, so every mixer
	 * shares them, and a second call only replaces the handlers with equal ones.
	 */
	static void setup() {

		AudioFilterReverb.Density.desc             = new FloatType(AL_EAXREVERB_DENSITY, 0.0f, 1.0f, 1.0f);
		AudioFilterReverb.Diffusion.desc           = new FloatType(AL_EAXREVERB_DIFFUSION, 0.0f, 1.0f, 1.0f);
		AudioFilterReverb.Gain.desc                = new FloatType(AL_EAXREVERB_GAIN, 0.0f, 1.0f, 0.32f);
		AudioFilterReverb.GainHF.desc              = new FloatType(AL_EAXREVERB_GAINHF, 0.0f, 1.0f, 0.89f);
		AudioFilterReverb.GainLF.desc              = new FloatType(AL_EAXREVERB_GAINLF, 0.0f, 1.0f, 1.0f);
		AudioFilterReverb.DecayTime.desc           = new FloatType(AL_EAXREVERB_DECAY_TIME, 0.1f, 20.0f, 1.49f);
		AudioFilterReverb.DecayHFRatio.desc        = new FloatType(AL_EAXREVERB_DECAY_HFRATIO, 0.1f, 2.0f, 0.83f);
		AudioFilterReverb.DecayLFRatio.desc        = new FloatType(AL_EAXREVERB_DECAY_LFRATIO, 0.1f, 2.0f, 1.0f);
		AudioFilterReverb.ReflectionsGain.desc     = new FloatType(AL_EAXREVERB_REFLECTIONS_GAIN, 0.0f, 3.16f, 0.05f);
		AudioFilterReverb.ReflectionsPan.desc      = new VectorType(AL_EAXREVERB_REFLECTIONS_PAN, 0.0f, 0.0f, 0.0f);
		AudioFilterReverb.ReflectionsDelay.desc    = new FloatType(AL_EAXREVERB_REFLECTIONS_DELAY, 0.0f, 0.3f, 0.007f);
		AudioFilterReverb.LateReverbGain.desc      = new FloatType(AL_EAXREVERB_LATE_REVERB_GAIN, 0.0f, 10.0f, 1.26f);
		AudioFilterReverb.LateReverbDelay.desc     = new FloatType(AL_EAXREVERB_LATE_REVERB_DELAY, 0.0f, 0.1f, 0.011f);
		AudioFilterReverb.LateReverbPan.desc       = new VectorType(AL_EAXREVERB_LATE_REVERB_PAN, 0.0f, 0.0f, 0.0f);
		AudioFilterReverb.EchoTime.desc            = new FloatType(AL_EAXREVERB_ECHO_TIME, 0.075f, 0.25f, 0.25f);
		AudioFilterReverb.EchoDepth.desc           = new FloatType(AL_EAXREVERB_ECHO_DEPTH, 0.0f, 1.0f, 0.0f);
		AudioFilterReverb.ModulationTime.desc      = new FloatType(AL_EAXREVERB_MODULATION_TIME, 0.04f, 4.0f, 0.25f);
		AudioFilterReverb.ModulationDepth.desc     = new FloatType(AL_EAXREVERB_MODULATION_DEPTH, 0.0f, 1.0f, 0.0f);
		AudioFilterReverb.AirAbsorptionGainHF.desc = new FloatType(AL_EAXREVERB_AIR_ABSORPTION_GAINHF, 0.892f, 1.0f, 0.994f);
		AudioFilterReverb.HFReference.desc         = new FloatType(AL_EAXREVERB_HFREFERENCE, 1000.0f, 20000.0f, 5000.0f);
		AudioFilterReverb.LFReference.desc         = new FloatType(AL_EAXREVERB_LFREFERENCE, 20.0f, 1000.0f, 250.0f);
		AudioFilterReverb.RoomRolloffFactor.desc   = new FloatType(AL_EAXREVERB_ROOM_ROLLOFF_FACTOR, 0.0f, 10.0f, 0.0f);
		AudioFilterReverb.DecayHFLimit.desc        = new BooleanType(AL_EAXREVERB_DECAY_HFLIMIT, true);
	}

	/**
	 * Base for the three handler shapes; alEnum is the EAX reverb parameter passed to every AL
	 * call.
	 */
	private abstract static class Type implements AudioFilterReverb.Type {

		final int alEnum;

		Type(int alEnum) {
			this.alEnum = alEnum;
		}
	}

	private static class FloatType extends Type {

		final float min, max;
		final float _default;

		FloatType(int alEnum, float min, float max, float _default) {
			super(alEnum);

			this.min = min;
			this.max = max;
			this._default = _default;
		}

		@Override
		public void reset(int effect) {
			set(effect, _default);
		}

		@Override
		public void set(int effect, float value) {

			// Clamps into [min, max]: with DecayTime's range of 0.1 to 20, an input of 25 becomes
			// 20 and 0.05 becomes 0.1. NaN passes through unchanged, since Math.min and Math.max
			// return NaN for it.
			value = Math.max(min, Math.min(value, max));

			EXTEfx.alEffectf(effect, alEnum, value);
		}

		@Override
		public void set(int effect, boolean value) {
			// Float parameters take only set(effect, float); the boolean and vector overloads
			// reject the call.
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(int effect, float[] values) {
			throw new UnsupportedOperationException();
		}

	}

	private static class BooleanType extends Type {

		final boolean _default;

		BooleanType(int alEnum, boolean _default) {
			super(alEnum);

			this._default = _default;
		}

		@Override
		public void reset(int effect) {
			set(effect, _default);
		}

		@Override
		public void set(int effect, float value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(int effect, float[] values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(int effect, boolean value) {
			// DecayHFLimit is the only parameter of this shape, and it is sent as an integer flag.
			EXTEfx.alEffecti(effect, alEnum, value ? AL_TRUE : AL_FALSE);
		}

	}

	private static class VectorType extends Type {

		final float[] _default;

		VectorType(int alEnum, float x, float y, float z) {
			super(alEnum);

			// The three coordinates are stored as a new array, which reset hands to alEffectfv.
			this._default = new float[] {x, y, z};
		}

		@Override
		public void reset(int effect) {
			set(effect, _default);
		}

		@Override
		public void set(int effect, float value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void set(int effect, float[] values) {
			// No length or range check is made here; the array goes to alEffectfv as given.
			EXTEfx.alEffectfv(effect, alEnum, values);
		}

		@Override
		public void set(int effect, boolean value) {
			throw new UnsupportedOperationException();
		}

	}

}
