/*
 * Menu-return event with one LevelScreenTarget field, null until the sender sets it.
 */
package com.alrovel.pulp.game.scene.events;

import com.alrovel.game.event.Event;
import com.alrovel.pulp.game.screens.LevelScreenTarget;

public class ReturnToMenuEvent extends Event<ReturnToMenuEvent> {
    public ReturnToMenuEvent() {
        super(ReturnToMenuEvent.class);
    }

    public LevelScreenTarget target;
}
