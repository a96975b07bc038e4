/*
 * Serializable event entry with a drop weight and number, variations defaulting to -1, and a
 * counter that is not serialized.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable public class EventsGroupEntry {
	@JsonSerialize public String eventId;
	@JsonSerialize public int dropWeight;
	@JsonSerialize public int dropNumber;
	@JsonSerialize public int variations = -1;

	/**
	 * Runtime counter. It is not serialized, so it starts at 0 after every load.
	 */
	public int dropCount;

}
