/*
 * Event type for pixel scale changes, carrying one public integer amount as its payload.
 */
package com.alrovel.pulp.graphics.scene.events;

import com.alrovel.game.event.Event;

public class PixelScaleEvent extends Event<PixelScaleEvent> {
    public int amount;

    public PixelScaleEvent() {
        super(PixelScaleEvent.class);
    }
}
