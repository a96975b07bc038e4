/*
 * Loads a list of reverb configurations from JSON and indexes them by environment type, so that
 * getConfiguration can return the entry for a given environment.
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
public class ReverbTypeConfigurations {

	@JsonSerialize(array = @JsonArray(ReverbTypeConfiguration.class))
	private Array<ReverbTypeConfiguration> reverbs = new Array<>();

	private ObjectMap<AudioEnvironmentType, ReverbTypeConfiguration> configurationByEnvironment = new ObjectMap<>();

	/**
	 * Private, so only readJson builds the map; when two entries share an environment, the later
	 * one wins.
	 */
	private void init() {
		for (ReverbTypeConfiguration reverb : reverbs) {
			configurationByEnvironment.put(reverb.environmentType, reverb);
		}
	}

	/**
	 * Returns null for an environment with no entry; ReverbTypeConfiguration.DEFAULT is not used
	 * as a fallback here.
	 */
	public ReverbTypeConfiguration getConfiguration(AudioEnvironmentType type) {
		return configurationByEnvironment.get(type);
	}

	public static ReverbTypeConfigurations readJson(FileHandle path) {
		try {
			ReverbTypeConfigurations data = AnnotatedJson.read(path, ReverbTypeConfigurations.class, json -> {
			});
			data.init();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading reverb definitions from {}", path.path());
		}
	}
}
