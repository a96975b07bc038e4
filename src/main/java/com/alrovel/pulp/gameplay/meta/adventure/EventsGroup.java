/*
 * Serializable named list of event entries, tagged with a group type that is Default unless the
 * JSON sets Recruiter.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class EventsGroup {
	@JsonSerialize public String id;
	@JsonSerialize(array = @JsonArray(EventsGroupEntry.class)) public Array<EventsGroupEntry> events = new Array<>();
	/**
	 * Defaults to Default when the JSON omits the type.
	 */
	@JsonSerialize public EventsGroupType type = EventsGroupType.Default;

	public enum EventsGroupType {
		Default,
		Recruiter
	}
}
