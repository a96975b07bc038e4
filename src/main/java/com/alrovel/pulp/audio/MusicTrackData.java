/*
 * Describes one music track as read from JSON: its file id, gain, loop flag and the part of the
 * day it suits.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class MusicTrackData {

	@JsonSerialize(name = "music-id")
	String musicId;
	@JsonSerialize
	float volume = 1.0f;
	@JsonSerialize
	boolean loop = true;
	@JsonSerialize
	public DaytimeCategory daytime = DaytimeCategory.Any;

	public enum DaytimeCategory {
		Day,
		Night,
		Any;

		/**
		 * timeOfDay counts minutes past midnight: 1 to 420 is Night, 421 to 1320 is Day, above
		 * 1320 is Night again, and 0 or below falls through to Any.
		 */
		public static DaytimeCategory getFromTime(int timeOfDay) {
			if (timeOfDay > 0 && timeOfDay <= 420) {
				//12AM to 7AM
				return Night;
			} else if (timeOfDay > 420 && timeOfDay <= 1320) {
				//7:00AM to 10:00PM
				return Day;
			} else if (timeOfDay > 1320) {
				//10:00PM to 00:00AM
				return Night;
			}

			return Any;
		}
	}
}
