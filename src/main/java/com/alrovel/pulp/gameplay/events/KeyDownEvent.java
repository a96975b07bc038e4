/*
 * Event carrying one Controls.Action, fixed in the constructor and exposed as a final public
 * field.
 */
package com.alrovel.pulp.gameplay.events;

import com.alrovel.pulp.controls.Controls;

public class KeyDownEvent implements GameEvent {
    public final Controls.Action action;

    public KeyDownEvent(Controls.Action action) {
        this.action = action;
    }
}
