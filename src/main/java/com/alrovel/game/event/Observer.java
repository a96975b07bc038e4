/*
 * Callback for one event type; events are pooled, so observers should not keep them.
 */
package com.alrovel.game.event;

public interface Observer<E extends Event<E>> {

    void onEvent(E event);
}
