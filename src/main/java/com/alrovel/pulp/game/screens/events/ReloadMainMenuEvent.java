package com.alrovel.pulp.game.screens.events;

import com.alrovel.game.event.Event;

/*
* Event to go back to the main menu.
* */
public class ReloadMainMenuEvent extends Event<ReloadMainMenuEvent> {
    /**
     * Carries no data; the base Event is handed this class as its type.
     */
    public ReloadMainMenuEvent() {
        super(ReloadMainMenuEvent.class);
    }
}
