/*
 * Event that records a UI layout id privately and exposes it only through a comparison against a
 * GameUIEvents.Buttons value.
 */
package com.alrovel.pulp.gameplay.events;

import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class UIButtonDownEvent implements GameEvent {
    private final int layoutId;
    public UIButtonDownEvent(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * True only when the button's getId() equals the stored layout id exactly.
     */
    public boolean isButton(GameUIEvents.Buttons button) {
        return button.getId() == this.layoutId;
    }
}
