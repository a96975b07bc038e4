/*
 * Editor toggle event; two flags, both false by default, choose editor or exploration.
 */
package com.alrovel.pulp.game.scene.events;

import com.alrovel.game.event.Event;

public class ToggleEditorEvent extends Event<ToggleEditorEvent> {
    public ToggleEditorEvent() {
        super(ToggleEditorEvent.class);
    }

    public boolean switchToEditor, switchToExploration;
}
