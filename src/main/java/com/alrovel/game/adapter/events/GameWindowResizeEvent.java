package com.alrovel.game.adapter.events;

import com.alrovel.game.event.Event;

/**
 * System-level event telling that the game window has been resized.
 */
public class GameWindowResizeEvent extends Event<GameWindowResizeEvent> {

	public int width;
	public int height;

	public GameWindowResizeEvent() {
		// The base Event gets this class, matching its own type parameter.
		super(GameWindowResizeEvent.class);
	}
}
