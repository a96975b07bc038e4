/*
 * Adventure definition read from JSON. It holds the starting resources, map and scene ids, an
 * optional time window, and the lists of sector, loot, formation and merchant groups. The time
 * window is written as text and converted to minutes after reading. init builds id lookup maps
 * from the lists and must run after loading, before any of those maps are read.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

@JsonSerializable public class AdventureConfiguration {
	@JsonSerialize public String id;
	@JsonSerialize public Info info;
	@JsonSerialize public Desc desc;
	@JsonSerialize public Time time = new Time();
	/**
	 * These three default to -1.
	 */
	@JsonSerialize public int fuel = -1, cash = -1, ammo = -1;
	@JsonSerialize public int lootLevel = 0;
	@JsonSerialize public int sector = 0, totalSectors = 0;
	@JsonSerialize public String mapGeneratorId;
	@JsonSerialize public String mapTokenGroupId;
	@JsonSerialize public String sceneSettingsGroup;
	@JsonSerialize public boolean isTestAdventure = false;
	@JsonSerialize public boolean nightMode = false;

	@JsonSerialize public EventsGroupingEntry.EventFlag adventureEventFlag = EventsGroupingEntry.EventFlag.Adventure01;
	@JsonSerialize public String linkedAchievementId = "FinishAdventure01";
	@JsonSerialize(array = @JsonArray(SectorConfiguration.class)) public Array<SectorConfiguration> sectors = new Array<>();
	@JsonSerialize(array = @JsonArray(LootboxDropGroup.class)) public Array<LootboxDropGroup> lootboxDropGroups = new Array<>();
	@JsonSerialize(array = @JsonArray(FormationGroup.class)) public Array<FormationGroup> formationGroups = new Array<>();
	@JsonSerialize(array = @JsonArray(LootboxDropGroup.class)) public Array<LootboxDropGroup> merchantGroups = new Array<>();

	@JsonSerializable public static class Time implements AnnotatedJsonObject {
		/**
		 * start, end and progress are not serialized themselves. onJsonRead fills them from the
		 * string fields below, and each is -1 when its string is missing or empty.
		 */
		public int start = -1;
		public int end;
		public int progress;

		@JsonSerialize(name = "start") public String startAsString;
		@JsonSerialize(name = "end") public String endAsString;
		@JsonSerialize(name = "progress") public String progressAsString;

		/**
		 * These values are hours. ExplorationTime.elapse multiplies them by 60 when it shifts the
		 * window.
		 */
		@JsonSerialize(name = "timeBack") public int timeAdjustBack = -8;
		@JsonSerialize(name = "timeForward") public int timeAdjustForward = 8;

		@Override
		public void onJsonWrite() {
		}

		@Override
		public void onJsonRead() {
			// Runs after the JSON is read, so the string fields are already set.
			start = parse(startAsString);
			end = parse(endAsString);
			progress = parse(progressAsString);
		}

		// parses "HH:MM" or plain minutes, -1 if empty
		private int parse(String hhmm) {
			// "07:30" gives 450 and "90" gives 90. "1:2:3" throws GdxRuntimeException, and
			// non-numeric parts throw NumberFormatException.
			int minutes = -1;
			if (hhmm != null && !hhmm.isEmpty()) {
				String[] values = hhmm.split(":");
				if (values.length > 2) {
					throw new GdxRuntimeException("invalid format, 'HH:MM' expected: " + hhmm);
				}
				if (values.length == 1) {
					minutes = Integer.parseInt(values[0]);
				} else if (values.length == 2) {
					minutes = Integer.parseInt(values[0]) * 60 + Integer.parseInt(values[1]);
				}
			}
			return minutes;
		}

	}

	@JsonSerializable public static class Info {
		@JsonSerialize public int sortIndex = -1;
		@JsonSerialize public int difficulty;
		@JsonSerialize public int length;
		@JsonSerialize public int units;
		@JsonSerialize public String photo;
		@JsonSerialize public String voiceOverId;
	}

	@JsonSerializable public static class Desc {
		// serialized
		@JsonSerialize public String locaGroupId;
		@JsonSerialize public String waypointSetId;
		@JsonSerialize public int currentWaypoint = 1;
	}

	/**
	 * These maps are empty until init runs. A repeated id replaces the earlier group in its map.
	 */
	public ObjectMap<String, LootboxDropGroup> lootDropGroupsById = new ObjectMap<>();
	public ObjectMap<String, FormationGroup> formationGroupsById = new ObjectMap<>();
	public ObjectMap<String, LootboxDropGroup> merchantGroupsById = new ObjectMap<>();

	public void init() {
		for (LootboxDropGroup group : lootboxDropGroups) {
			lootDropGroupsById.put(group.id, group);
		}
		for (FormationGroup group : formationGroups) {
			formationGroupsById.put(group.id, group);
			// Each formation group also gets its own init call, so init should run once per loaded
			// configuration.
			group.init();
		}
		for (LootboxDropGroup group : merchantGroups) {
			merchantGroupsById.put(group.id, group);
		}
	}

}
