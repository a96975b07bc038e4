/*
 * Serializable record naming an event id with sector bounds and drop-count limits; the sector
 * bounds default to -1 and the drop counts to 0 to 1.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable public class EventConfiguration {
	@JsonSerialize public String eventId;
	@JsonSerialize public int minSector = -1;
	@JsonSerialize public int maxSector = -1;
	@JsonSerialize public int maxDropNumber = 1;
	@JsonSerialize public int minDropNumber = 0;
}
