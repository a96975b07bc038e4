/*
 * Marker interface that every event type in this package implements.
 */
package com.alrovel.pulp.gameplay.events;

public interface GameEvent {
}
