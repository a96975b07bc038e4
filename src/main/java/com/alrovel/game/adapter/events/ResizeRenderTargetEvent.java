package com.alrovel.game.adapter.events;

import com.alrovel.game.event.Event;

/**
 * System-level event telling that the internal render target needs resized.
 */
public class ResizeRenderTargetEvent extends Event<ResizeRenderTargetEvent> {

	public int width;
	public int height;

	/**
	 * The base Event gets this class, matching its own type parameter.
	 */
	public ResizeRenderTargetEvent() {
		super(ResizeRenderTargetEvent.class);
	}
}
