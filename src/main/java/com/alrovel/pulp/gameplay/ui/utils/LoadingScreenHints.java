/*
 * Holds localization ids of loading-screen tips read from JSON and returns one of them, chosen at
 * random and localized through the tutorial group.
 */
package com.alrovel.pulp.gameplay.ui.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.i18n.I18NGroup;

import java.io.IOException;

@JsonSerializable
public class LoadingScreenHints {
	@JsonSerialize
	public String[] lines = new String[0];

	public String getRandomHint(RandomNumbers random) {
		String id = lines[random.nextInt(lines.length - 1)];
		return I18NGroup.Tutorial.localize(id);
	}

	public static LoadingScreenHints readJson(FileHandle path) {
		try {
			// A read failure is logged and returns an empty instance instead of throwing.
			return AnnotatedJson.read(path, LoadingScreenHints.class, json -> {});
		} catch (IOException e) {
			PulpHero.log.error("error loading loading screen hints", e);
			return new LoadingScreenHints();
		}
	}
}
