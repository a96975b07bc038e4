/*
 * Event pairing a Controls.Action with the screen coordinates it occurred at; all three fields are
 * final and set once in the constructor.
 */
package com.alrovel.pulp.gameplay.events;

import com.alrovel.pulp.controls.Controls;

public class MouseDownEvent implements GameEvent {
    public final Controls.Action action;
    public final int screenX, screenY;

    public MouseDownEvent(Controls.Action action, int screenX, int screenY) {
        this.action = action;

        this.screenX = screenX;
        this.screenY = screenY;
    }
}
