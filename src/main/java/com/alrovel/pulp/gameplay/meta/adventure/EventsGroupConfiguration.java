/*
 * Serializable rule that selects events by flags, with a match mode, a fill strategy and number,
 * percentage and weight settings.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry.EventFlag;

@JsonSerializable public class EventsGroupConfiguration {
	@JsonSerialize public EventFlag[] flags;
	/**
	 * With And, an entry must carry every listed flag; with Or, it needs at least one, as
	 * EventsGrouping.getEventsWithFlags checks.
	 */
	@JsonSerialize public FlagsMode flagsMode = FlagsMode.And;
	@JsonSerialize public FillStrategy type = FillStrategy.Fill;
	@JsonSerialize public int number;
	@JsonSerialize public float percentage;
	@JsonSerialize public int dropWeight;

	public enum FlagsMode {
		And,
		Or,
	}

	public enum FillStrategy {
		Required,
		Fill,
		Group
	}
}
