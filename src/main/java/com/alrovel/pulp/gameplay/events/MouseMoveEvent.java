/*
 * Event holding only screen coordinates, with no action; both fields are public and mutable after
 * construction.
 */
package com.alrovel.pulp.gameplay.events;

public class MouseMoveEvent implements GameEvent {

    public int screenX, screenY;

    public MouseMoveEvent(int screenX, int screenY) {
        this.screenX = screenX;
        this.screenY = screenY;
    }
}
