/*
 * A named group of music tracks loaded from JSON, with lookup maps that init builds from the
 * tracks list.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

@JsonSerializable
public class MusicTrackDataSet {

	private ObjectMap<String, MusicTrackData> tracksById = new ObjectMap<>();
	private ObjectMap<MusicTrackData.DaytimeCategory, MusicTrackData> tracksByDaytime = new ObjectMap<>();

	@JsonSerialize(name = "set-id")
	public String setId;

	@JsonSerialize(array = @JsonArray(MusicTrackData.class))
	public Array<MusicTrackData> tracks;

	/**
	 * Must run after deserialization and before either lookup; a later track with the same id or
	 * daytime replaces an earlier one in its map.
	 */
	public void init() {

		for (MusicTrackData data : tracks) {
			tracksById.put(data.musicId, data);
			tracksByDaytime.put(data.daytime, data);
		}
	}

	/**
	 * Returns null for an unknown id.
	 */
	public MusicTrackData getTrackData(String trackId) {
		return tracksById.get(trackId, null);
	}

	/**
	 * Falls back to the first track when no track has that category.
	 */
	public MusicTrackData getTrackByDaytime(MusicTrackData.DaytimeCategory daytimeCategory) {
		return tracksByDaytime.get(daytimeCategory, tracks.first());
	}
}
