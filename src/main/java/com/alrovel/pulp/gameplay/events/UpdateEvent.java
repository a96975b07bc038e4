/*
 * Event carrying a frame's elapsed time as a public, mutable float.
 */
package com.alrovel.pulp.gameplay.events;

public class UpdateEvent implements GameEvent {

    public float deltaTime;

    public UpdateEvent(float deltaTime) {
        this.deltaTime = deltaTime;
    }
}
