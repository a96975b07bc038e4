/*
 * Callbacks for one controller's events; each default does nothing and returns false, meaning not
 * consumed, so implementers override only what they handle.
 */
package com.alrovel.pulp.controls.resources;

public interface ControllerDeviceListener {

    default boolean onButtonDown(int button) { return false; }
    default boolean onButtonUp(int button) { return false; }
    default boolean onAxisMoved(int axis, float value) { return false; }
    default boolean onPovMoved(int pov, int x, int y) { return false; }

    default void onConnected() {}
    default void onDisconnected() {}
}
