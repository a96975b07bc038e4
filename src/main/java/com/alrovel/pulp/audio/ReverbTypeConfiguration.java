/*
 * Holds one set of reverb parameters for an audio environment, filled from JSON or in code, as
 * DEFAULT is. makeCurrent hands the whole object to AudioManager.setReverbTypeConfiguration; this
 * class does no checking or conversion of the values.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class ReverbTypeConfiguration {
	/**
	 * Key used by ReverbTypeConfigurations to index the entry; DesertOutdoor unless the JSON sets
	 * it, and a later entry with the same type replaces an earlier one.
	 */
	@JsonSerialize
	public AudioEnvironmentType environmentType = AudioEnvironmentType.DesertOutdoor;
	@JsonSerialize
	public float density;
	@JsonSerialize
	public float diffusion;
	@JsonSerialize
	public float gain;
	@JsonSerialize
	public float gainHF;
	@JsonSerialize
	public float gainLF;
	@JsonSerialize
	public float reflectionsDelay;
	@JsonSerialize
	public float reflectionsGain;
	/**
	 * The pan fields are arrays, and DEFAULT fills each with three zeros.
	 */
	@JsonSerialize
	public float[] reflectionsPan;
	@JsonSerialize
	public float lateReverbDelay;
	@JsonSerialize
	public float lateReverbGain;
	@JsonSerialize
	public float[] lateReverbPan;
	@JsonSerialize
	public float echoTime;
	@JsonSerialize
	public float echoDepth;
	@JsonSerialize
	public float modulationTime;
	@JsonSerialize
	public float modulationDepth;
	@JsonSerialize
	public float roomRolloffFactor;
	@JsonSerialize
	public float airAbsorptionGainHF;
	@JsonSerialize
	public float HFReference;
	@JsonSerialize
	public float LFReference;
	@JsonSerialize
	public float decayTime;
	@JsonSerialize
	public float decayHFRatio;
	@JsonSerialize
	public float decayLFRatio;
	@JsonSerialize
	public boolean decayHFLimit;

	public void makeCurrent(AudioManager audioManager) {
		audioManager.setReverbTypeConfiguration(this);
	}

	/**
	 * A single shared instance, filled in the static block below; its fields are public, so any
	 * change to them is seen by every user of DEFAULT.
	 */
	public static final ReverbTypeConfiguration DEFAULT = new ReverbTypeConfiguration();

	static {
		DEFAULT.environmentType = AudioEnvironmentType.DesertOutdoor;
		DEFAULT.density = 1;
		DEFAULT.diffusion = 0.21f;
		DEFAULT.gain =  0.5f;
		DEFAULT.gainHF = 0.25f;
		DEFAULT.gainLF = 1;
		DEFAULT.decayTime = 1.49f;
		DEFAULT.decayHFRatio = 0.5f;
		DEFAULT.decayLFRatio = 1;
		DEFAULT.reflectionsGain = 2.0f;
		DEFAULT.reflectionsDelay = 0.179f;
		DEFAULT.reflectionsPan = new float[]{0,0,0};
		DEFAULT.lateReverbGain = 1.26f;
		DEFAULT.lateReverbDelay = 0.011f;
		DEFAULT.lateReverbPan = new float[]{0,0,0};
		DEFAULT.echoTime = 0.25f;
		DEFAULT.echoDepth = 0.0f;
		DEFAULT.modulationTime = 0.25f;
		DEFAULT.modulationDepth = 0;
		DEFAULT.HFReference = 5000.0f;
		DEFAULT.LFReference = 250.0f;
		DEFAULT.airAbsorptionGainHF = 0.994f;
		DEFAULT.roomRolloffFactor = 0.0f;
		DEFAULT.decayHFLimit = true;
	}

}
