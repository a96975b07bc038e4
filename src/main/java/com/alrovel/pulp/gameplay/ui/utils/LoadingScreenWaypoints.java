/*
 * Loads named sets of integer points for the loading screen from JSON and looks up a set by its
 * id.
 */
package com.alrovel.pulp.gameplay.ui.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector2Serializer;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;

import java.io.IOException;

@JsonSerializable
public class LoadingScreenWaypoints {

	@JsonSerializable
	public static class Set {
		@JsonSerialize
		public String id;

		@JsonSerialize
		public IntVector2[] points;
	}

	/**
	 * The element type is declared so the reader builds Set objects for the array.
	 */
	@JsonSerialize(
			array = @JsonArray(Set.class)
	)
	public Array<Set> sets;


	/**
	 * Linear search that returns the first set with a matching id, or null when none matches or no
	 * sets were read.
	 */
	public LoadingScreenWaypoints.Set getWaypoints(String setId) {
		if (sets == null) return null;
		for (LoadingScreenWaypoints.Set set : sets) {
			if (set.id.equals(setId)) return set;
		}
		return null;
	}


	public static LoadingScreenWaypoints readJson(FileHandle path) {
		try {
			return AnnotatedJson.read(path, LoadingScreenWaypoints.class,
							json -> json.setSerializer(IntVector2.class, new IntVector2Serializer()));
		} catch (IOException e) {
			PulpHero.log.error("error loading loading screen waypoints", e);
			// The fallback instance has null sets, so getWaypoints on it returns null.
			return new LoadingScreenWaypoints();
		}
	}
}
