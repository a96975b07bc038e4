/*
 * Event with no payload; it passes its own class to Event.
 */
package com.alrovel.pulp.game.scene.events;

import com.alrovel.game.event.Event;

public class ExitGameEvent extends Event<ExitGameEvent> {
    public ExitGameEvent() {
        super(ExitGameEvent.class);
    }
}
