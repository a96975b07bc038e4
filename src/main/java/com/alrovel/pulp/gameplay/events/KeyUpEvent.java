/*
 * Event carrying one Controls.Action, fixed in the constructor and exposed as a final public
 * field.
 */
package com.alrovel.pulp.gameplay.events;

import com.alrovel.pulp.controls.Controls;

public class KeyUpEvent implements GameEvent {
    public final Controls.Action action;

    public KeyUpEvent(Controls.Action action) {
        this.action = action;
    }
}
