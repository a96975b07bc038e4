/*
 * Keeps an in-game clock as a day counter plus minutes into the day, held in a serializable data
 * object, and drives scene lighting from it. elapse advances the clock and, when an adventure time
 * window applies, clamps the result to that window. The blend methods use twelve two-hour presets,
 * shared by all instances, to set palettes, the directional light and the UI tint. Each blend
 * takes the preset for the current two-hour slot and the next one, and mixes them by the fraction
 * of the slot that has passed. loadSceneSettings must have filled the preset table before any
 * blend runs, because blending reads fields from those entries.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtilsExt;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.DirectionalLightData;

public class ExplorationTime implements CommandActor {
	private final AdventureConfiguration.Time adventureTime;
	/**
	 * Holds all clock state. The constructor copies the given data into it field by field, so
	 * changes made to the caller's object afterwards do not reach this clock.
	 */
	public final ExplorationTimeSerializeData jsonData = new ExplorationTimeSerializeData();

	public ExplorationTime(ExplorationTimeSerializeData timeData) {
		// With no adventure time, elapse never clamps.
		this(null, timeData);
	}

	public ExplorationTime(AdventureConfiguration.Time adventureTime, ExplorationTimeSerializeData timeData) {
		this.adventureTime = adventureTime;
		timeData.copyTo(jsonData);
	}

	public void copyTo(ExplorationTime time) {
		this.jsonData.copyTo(time.jsonData);
	}

	public final static int MINUTES_PER_DAY = 24 * 60;
	private final static int MINUTES_PER_STEP = 2 * 60;

	/**
	 * Adds the minutes and then rolls whole days over, so 1380 plus 120 gives 1500, which becomes
	 * day+1 at 60. The limit step then uses the day held before the call, so it can tell whether
	 * midnight was crossed.
	 */
	public void elapse(int minutes, boolean ignoreLimit) {
		final int startDay = this.jsonData.day;
		this.jsonData.timeOfDay += minutes;
		while (this.jsonData.timeOfDay >= MINUTES_PER_DAY) {
			this.jsonData.day++;
			this.jsonData.timeOfDay -= MINUTES_PER_DAY;
		}

		// An end below zero means no end was configured, since AdventureConfiguration.Time.parse
		// returns -1 for an empty string.
		if (!ignoreLimit && adventureTime != null && adventureTime.end >= 0) {
			int adjust = 0;
			// The sign of the save slot's day-time adjustment picks the forward or back shift,
			// given in hours. The shift is read from the current adventure rather than from this
			// instance's adventureTime.
			if (PulpHero.currentSaveSlot.getDayTimeAdjustment() > 0) {
				adjust = PulpHero.currentAdventure.time.timeAdjustForward * 60;
			} else if (PulpHero.currentSaveSlot.getDayTimeAdjustment() < 0) {
				adjust = PulpHero.currentAdventure.time.timeAdjustBack * 60;
			}

			// Shifts both bounds and brings them back into the range of one day.
			int startTime = MathUtilsExt.moduloNeg(adventureTime.start + adjust, MINUTES_PER_DAY);
			int endTime = MathUtilsExt.moduloNeg(adventureTime.end + adjust, MINUTES_PER_DAY);
			// The window lies inside one day. Crossing midnight sets the clock back to the start
			// day at the window end, and otherwise the time is capped at the end. For example,
			// start 480, end 1200, 1100 plus 200 gives 1300, which is capped to 1200.
			if (startTime < endTime) {
				if (jsonData.day != startDay) {
					jsonData.day = startDay;
					jsonData.timeOfDay = endTime;
				}
				jsonData.timeOfDay = Math.min(jsonData.timeOfDay, endTime);
			} else {
				// The window wraps past midnight, for example start 1200 and end 240. A time
				// before the start counts as the early-morning part and is capped at the end, so
				// 300 becomes 240. The day is not reset in this branch.
				if (this.jsonData.timeOfDay < startTime) {
					jsonData.timeOfDay = Math.min(jsonData.timeOfDay, endTime);
				}
			}
		}
	}

	public int getDay() {
		return this.jsonData.day;
	}

	public int getHour() {
		return this.jsonData.timeOfDay / 60;
	}

	public int getMinute() {
		return this.jsonData.timeOfDay % 60;
	}

	public int getTimeOfDay() {
		return this.jsonData.timeOfDay;
	}

	/**
	 * No range check is made. The value must stay within 0 to 1439, because slot lookups index the
	 * twelve-entry tables with timeOfDay / 120.
	 */
	public void setTimeOfDay(int timeOfDay) {
		this.jsonData.timeOfDay = timeOfDay;
	}

	public void setProgressAmount(int progressAmount) {
		this.jsonData.timeProgress = progressAmount;
	}

	public int getProgressAmount() {
		return this.jsonData.timeProgress;
	}

	public String getEventSceneSettingsName() {
		return getSceneSettingsNameForTime(this.jsonData);
	}

	public static String getSceneSettingsNameForTime(ExplorationTimeSerializeData jsonData) {
		// For example, 530 minutes gives slot 4, which is "0800InLevel".
		final int index = jsonData.timeOfDay / MINUTES_PER_STEP;
		return sceneSettingsNames[index];
	}

	public void blendForActiveScene() {
		SceneSettingsData[] settings;
		switch (PulpHero.context.sceneType) {
			case Encounter:
			case Event:
				settings = sceneSettings;
				break;
			default:
				settings = sceneSettings;
		}
		blendSceneSettings(PulpHero.context.getGraphicsScene(), settings, false);
	}

	public void blendForExplorationScene(GraphicsScene graphicsScene) {
		blendSceneSettings(graphicsScene, sceneSettings, false);
	}

	public void blendForEventScene(GraphicsScene graphicsScene) {
		blendSceneSettings(graphicsScene, sceneSettings, false);
	}

	private void blendSceneSettings(GraphicsScene graphicsScene, final SceneSettingsData[] table, boolean log) {
		final int sourceIndex = this.jsonData.timeOfDay / MINUTES_PER_STEP;
		// Slot 11 (22:00) wraps to slot 0 through the modulo on the next line, so night blends
		// back into midnight.
		final int targetIndex = sourceIndex + 1;
		final SceneSettingsData source = table[sourceIndex];
		final SceneSettingsData target = table[targetIndex % sceneSettingsNames.length];

		sourcePalettes[0] = Graphics.assets.palettes.find(source.paletteName);
		targetPalettes[0] = Graphics.assets.palettes.find(target.paletteName);
		// This is the fraction of the current slot that has passed. At 530 minutes: (530 - 480) /
		// 120 ≈ 0.417.
		float blend = (jsonData.timeOfDay - sourceIndex * MINUTES_PER_STEP) / (float) MINUTES_PER_STEP;

		// apply palette blend
		TimeOfDay timeOfDay = blend < 0.5f ? source.timeOfDayData.timeOfDay : target.timeOfDayData.timeOfDay;
		graphicsScene.setPaletteBlendTo(sourcePalettes, targetPalettes, timeOfDay, blend);

		// apply lights values
		graphicsScene.forDirectionalLight(light -> {
			DirectionalLightData src = source.directionalLight;
			DirectionalLightData dst = target.directionalLight;
			// The source preset's fadeOverZero flag decides whether light values pass through zero
			// between presets, or move directly.
			if (source.blend.fadeOverZero) {
				light.setAngle(FadeOverZeroInterpolation.STEP.apply(src.angle, dst.angle, blend));
				light.setAzimuth(FadeOverZeroInterpolation.STEP.apply(src.azimuth, dst.azimuth, blend));
			} else {
				float blendAngle = blend;
				float blendAzimuth = blend;
				// Inside a blend, a source angle near zero jumps straight to the target angle.
				// Otherwise, a target angle near zero holds the source angle until the slot ends.
				if (MathUtilsExt.contains(blend, 0.01f, 0.99f)) {
					if (Math.abs(src.angle) < 0.5f) {
						blendAngle = 1;
					} else {
						if (Math.abs(dst.angle) < 0.5f) {
							blendAngle = 0;
						}
					}
				}
				// Angle and azimuth move in 1/59 steps of the blend, so the light rotates in
				// discrete increments.
				light.setAngle(SteppedInterpolation.stepped6.apply(src.angle, dst.angle, blendAngle));
				light.setAzimuth(SteppedInterpolation.stepped6.apply(src.azimuth, dst.azimuth, blendAzimuth));
			}
			float intensity;
			float normalsScale;
			if (source.blend.fadeOverZero) {
				intensity = FadeOverZeroInterpolation.LINEAR.apply(src.intensity, dst.intensity, blend);
				normalsScale = FadeOverZeroInterpolation.LINEAR.apply(src.normalsScale, dst.normalsScale, blend);
			} else {
				intensity = Interpolation.linear.apply(src.intensity, dst.intensity, blend);
				normalsScale = Interpolation.linear.apply(src.normalsScale, dst.normalsScale, blend);
			}
			// Ambient is interpolated linearly in both modes.
			final float ambient = Interpolation.linear.apply(src.ambient, dst.ambient, blend);
			light.setAmbient(ambient);
			light.setIntensity(intensity);
			light.setNormalsScale(normalsScale);
		});

		// blend map ui tint
		graphicsScene.setSceneUITint(source.uiTint, target.uiTint, blend);

		// log data if necessary
		if (log) {
			PulpHero.log.info("- blend {} [{}] to {} [{}] at {}%", source.paletteName, sourceIndex, target.paletteName, targetIndex % sceneSettingsNames.length, (int) (blend * 100));
		}
	}

	// SCENE SETTINGS /////////////////////////////////////////////////////////

	public static void loadSceneSettings(String suffix) {
		loadSceneSettings(suffix, false);
	}

	public static void loadSceneSettings(String suffix, boolean force) {
		// setSuffix reports whether the suffix changed. Only then, or when forced, are all twelve
		// presets read again.
		boolean needsReload = SceneSettingsData.setSuffix(suffix);
		if (needsReload || force) {
			for (int i = 0; i < sceneSettingsNames.length; i++) {
				sceneSettings[i] = SceneSettingsData.readJson(sceneSettingsNames[i], true);
			}
		}
	}

	/**
	 * These one-element arrays are refilled on every blend with the source and target palettes
	 * that the scene call takes.
	 */
	private final ColorRampPalette[] sourcePalettes = new ColorRampPalette[1];
	private final ColorRampPalette[] targetPalettes = new ColorRampPalette[1];

	/**
	 * Its size matches the twelve names below. It stays empty until loadSceneSettings runs.
	 */
	private static SceneSettingsData[] sceneSettings = new SceneSettingsData[12];

	private static String[] sceneSettingsNames = {
			"0000InLevel",
			"0200InLevel",
			"0400InLevel",
			"0600InLevel",
			"0800InLevel",
			"1000InLevel",
			"1200InLevel",
			"1400InLevel",
			"1600InLevel",
			"1800InLevel",
			"2000InLevel",
			"2200InLevel",
	};


	// INTERPOLATIONS /////////////////////////////////////////////////////////

	private static class SteppedInterpolation extends Interpolation {
		private float stepSize;

		private SteppedInterpolation(int steps) {
			// With 60 steps the size is 1/59. An input of 0.5 gives floor(29.5) = 29, so the
			// result is 29/59 ≈ 0.492.
			this.stepSize = 1f / (steps - 1f);
		}

		@Override
		public float apply(float a) {
			int fullSteps = (int) Math.floor(a / stepSize);
			return fullSteps * stepSize;
		}

		static SteppedInterpolation stepped6 = new SteppedInterpolation(60);

	}

	private static class FadeOverZeroInterpolation extends Interpolation {

		private final boolean step;

		private FadeOverZeroInterpolation(boolean step) {
			this.step = step;
		}

		@Override
		public float apply(float start, float end, float position) {
			position = apply(position);
			if (position < 0.5f) {
				return start * (1.0f - 2.0f * position);
			} else {
				return end * (2.0f * position - 1.0f);
			}
		}

		@Override
		public float apply(float a) {
			if (step) {
				// The STEP variant snaps the position to 0 or 1, so it returns start before the
				// halfway point and end from then on.
				a = a < 0.5f ? 0.0f : 1.0f;
			}
			return a;
		}

		static FadeOverZeroInterpolation LINEAR = new FadeOverZeroInterpolation(false);
		static FadeOverZeroInterpolation STEP = new FadeOverZeroInterpolation(true);

	}
}
