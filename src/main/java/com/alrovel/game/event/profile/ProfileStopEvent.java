package com.alrovel.game.event.profile;

import com.alrovel.game.event.Event;

public class ProfileStopEvent extends Event<ProfileStopEvent> {

    // NOTE: only string reference is passed
    public String name;

    /**
     * A public no-argument constructor is required because the event pool creates instances by
     * reflection.
     */
    public ProfileStopEvent() {
        super(ProfileStopEvent.class);
    }
}
