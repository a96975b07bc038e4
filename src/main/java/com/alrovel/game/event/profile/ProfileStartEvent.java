package com.alrovel.game.event.profile;

import com.alrovel.game.event.Event;

public class ProfileStartEvent extends Event<ProfileStartEvent> {

    // NOTE: only string reference is passed
    public String name;

    /**
     * A public no-argument constructor is required because the event pool creates instances by
     * reflection.
     */
    public ProfileStartEvent() {
        super(ProfileStartEvent.class);
    }
}
