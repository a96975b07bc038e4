/*
 * Serializable clock state, starting at day 0, 08:00 (480 minutes), with a progress value of 10,
 * plus a field-by-field copy.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class ExplorationTimeSerializeData {
	@JsonSerialize public int day = 0;
	@JsonSerialize public int timeOfDay = 8 * 60;
	@JsonSerialize public int timeProgress = 10;

	/**
	 * Copies all three fields into other, overwriting its values.
	 */
	public void copyTo(ExplorationTimeSerializeData other) {
		other.day = day;
		other.timeOfDay = timeOfDay;
		other.timeProgress = timeProgress;
	}
}
