/*
 * Shared services held in static fields for the whole process. The events and input objects are
 * created eagerly, while exceptions, files, profiler, languages and volatileRandom stay null until
 * they are assigned; the profiler is set in the application adapter's create.
 */
package com.alrovel.game.adapter;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.profiler.Profiler;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.game.event.EventHandlers;
import com.alrovel.game.i18n.LanguageQueries;
import com.alrovel.game.ui.GameInputState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameStatics {
	
	public static final Logger log = LoggerFactory.getLogger("Game");
	
	public static GameExceptionHandler exceptions;
	
	public static Files files;
	
	public static EventHandlers events = new EventHandlers();
	
	public static GameInputState input = new GameInputState();
	
	public static Profiler profiler;
	
	public static LanguageQueries languages;
	
	public static RandomNumbers volatileRandom;

}
