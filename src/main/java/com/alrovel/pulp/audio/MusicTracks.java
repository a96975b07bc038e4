/*
 * Loads every music set from one JSON file and indexes the sets by id. readJson parses the file,
 * then init registers each set and has it build its own lookup maps, so getMusicSet finds nothing
 * until init has run.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;

import java.io.IOException;

@JsonSerializable
public class MusicTracks {

	private ObjectMap<String, MusicTrackDataSet> musicSetsById = new ObjectMap<>();

	@JsonSerialize(name = "music-sets", array = @JsonArray(MusicTrackDataSet.class))
	public Array<MusicTrackDataSet> musicSets = new Array<>();

	/**
	 * Returns null for an unknown name; when two sets share an id, the later one is the one
	 * returned.
	 */
	public MusicTrackDataSet getMusicSet(String setName) {
		return musicSetsById.get(setName);
	}

	public void init() {
		for (MusicTrackDataSet set : musicSets) {
			musicSetsById.put(set.setId, set);
			set.init();
		}
	}

	public static MusicTracks readJson(FileHandle path) {
		try {
			MusicTracks data = AnnotatedJson.read(path, MusicTracks.class, json -> {
			});
			data.init();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading music track definitions from {}", path.path());
		}
	}
}
