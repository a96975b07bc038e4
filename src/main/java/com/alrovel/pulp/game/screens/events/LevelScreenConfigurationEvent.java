/*
 * Carries a request to switch one level-screen setting on or off; camera user input is the only
 * kind defined.
 */
package com.alrovel.pulp.game.screens.events;

import com.alrovel.game.event.Event;

public class LevelScreenConfigurationEvent extends Event<LevelScreenConfigurationEvent> {
    public enum Type {
        CameraUserInput
    }
    public Type type;
    public boolean enabled;

    public LevelScreenConfigurationEvent() {
        super(LevelScreenConfigurationEvent.class);
    }
}
