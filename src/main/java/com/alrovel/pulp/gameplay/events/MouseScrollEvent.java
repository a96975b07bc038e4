/*
 * Event holding a single integer scroll amount in a public, mutable field.
 */
package com.alrovel.pulp.gameplay.events;

public class MouseScrollEvent implements GameEvent {

    public int amount;

    public MouseScrollEvent(int amount) {
        this.amount = amount;
    }
}
