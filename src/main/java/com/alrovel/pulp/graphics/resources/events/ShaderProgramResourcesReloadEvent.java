/*
 * Event with no payload. Signaling it makes ShaderProgramResources reload its shader resources.
 */
package com.alrovel.pulp.graphics.resources.events;

import com.alrovel.game.event.Event;

public class ShaderProgramResourcesReloadEvent extends Event<ShaderProgramResourcesReloadEvent> {

    public ShaderProgramResourcesReloadEvent() {
        super(ShaderProgramResourcesReloadEvent.class);
    }
}
