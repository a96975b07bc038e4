package com.codedisaster.rt.audio;

/**
 * Ranges and defaults documented here match the clamp limits and reset values set by
 * LwjglAudioFilterReverb.setup().
 */
public enum AudioFilterReverb {

	/**
	 * Density of reverb
	 *
	 * [0 .. 1], default: 1.0
	 */
	Density,

	/**
	 * Echo density in reverb tail
	 *
	 * [0 .. 1], default: 1.0
	 */
	Diffusion,

	/**
	 * Master volume of reverb
	 *
	 * [0.0 .. 1.0], default: 0.32
	 */
	Gain,

	/**
	 * Mix of HF vs. midrange reverb
	 *
	 * [0.0 .. 1.0], default: 0.89
	 */
	GainHF,

	/**
	 * Mix of LF vs. midrange reverb
	 *
	 * [0.0 .. 1.0], default: 1.0
	 */
	GainLF,

	/**
	 * Decay time of reverb
	 *
	 * [0.1 .. 20.0], default: 1.49
	 */
	DecayTime,

	/**
	 * Mix of HF reverb decay vs. midrange
	 *
	 * [0.1 .. 2.0], default: 0.83
	 */
	DecayHFRatio,

	/**
	 * Multiplier of reverb decay for LF vs. midrange
	 *
	 * [0.1 .. 2.0], default: 1.0
	 */
	DecayLFRatio,

	/**
	 * Level of early reflections
	 *
	 * [0.0 .. 3.16], default: 0.05
	 */
	ReflectionsGain,
	/**
	 * Delay of early reflections
	 *
	 * [0.0 .. 0.3], default: 0.007
	 */
	ReflectionsDelay,
	/**
	 * Pan of early reflections
	 *
	 * [0.0 .. 0.0 .. 0.0], default: 0.0 0.0 0.0
	 */
	ReflectionsPan,

	/**
	 * Level of late reverbtail
	 *
	 * [0.0 .. 10.0], default: 1.26
	 */
	LateReverbGain,
	/**
	 * Delay of late reverb tail
	 *
	 * [0.0 .. 0.1], default: 0.011
	 */
	LateReverbDelay,
	/**
	 * Pan of late reverb tail
	 *
	 * [0.0 .. 0.0 .. 0.0], default: 0.0 0.0 0.0
	 */
	LateReverbPan,

	/**
	 * Echo time
	 *
	 * [0.075 .. 0.25], default: 0.25
	 */
	EchoTime,

	/**
	 * Echo depth
	 *
	 * [0.0 .. 1.0], default: 0.0
	 */
	EchoDepth,

	/**
	 * Modulation time
	 *
	 * [0.04 .. 4.0], default: 0.25
	 */
	ModulationTime,

	/**
	 * Modulation depth
	 *
	 * [0.0 .. 1.0], default: 0.0
	 */
	ModulationDepth,

	/**
	 * Change air absorption hf gain.
	 * Scale distance with the property of air when applying absorption.
	 *
	 * [0.892 .. 1.0], default: 0.994
	 */
	AirAbsorptionGainHF,

	/**
	 * Reference hf frequency, hf damping reference
	 *
	 * [1000.0 .. 20000.0], default: 5000.0
	 */
	HFReference,

	/**
	 * Reference lf frequency, lf damping reference
	 *
	 * [20.0 .. 1000.0], default: 250.0
	 */
	LFReference,

	/**
	 * Scale distance with reflections, reverberation
	 *
	 * [0 .. 10], default: 0.0
	 */
	RoomRolloffFactor,

	/**
	 * Limit of HF decay
	 *
	 * [false .. true], default: true
	 */
	DecayHFLimit
	;

	/**
	 * Null until a backend fills it in. The LwjglAudio constructor does so through
	 * LwjglAudioFilterReverb.setup().
	 */
	Type desc;

	/**
	 * effect is an AL effect name. Each parameter takes one value kind: float, boolean or
	 * three-float vector. The shown implementations throw UnsupportedOperationException for the
	 * other overloads.
	 */
	interface Type {

		void reset(int effect);

		void set(int effect, float value);

		void set(int effect, boolean value);

		void set(int effect, float[] values);
	}

}
