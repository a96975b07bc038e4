/*
 * Wraps one libGDX Controller and fans its events out to a list of ControllerDeviceListener
 * objects. The constructor registers a single adapter on the controller. Each input event is
 * offered to the listeners in the order they were added, and the first one that returns true stops
 * the loop and reports the event as handled. Connect and disconnect notices go to every listener
 * with no early stop, and dispose removes the adapter so events stop reaching the listeners.
 */
package com.alrovel.pulp.controls.resources;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.resources.Resource;

public class ControllerDevice implements Resource, Disposable {

    private final int index;
    private final Controller controller;
    private final int numAxis;
    private final int numButtons;

    /**
     * The one adapter registered on the controller; it is kept so dispose can remove this same
     * instance.
     */
    private final ControllerListener listener;
    /**
     * Listeners in registration order; earlier ones get the first chance to consume an event.
     */
    private Array<ControllerDeviceListener> adapters = new Array<ControllerDeviceListener>();

    ControllerDevice(int index, Controller controller, int numAxis, int numButtons) {
        this.index = index;
        this.controller = controller;
        this.numAxis = numAxis;
        this.numButtons = numButtons;

        listener = new ControllerAdapter() {
            @Override
            public boolean buttonDown(Controller controller, int buttonIndex) {
                for (ControllerDeviceListener adapter : adapters) {
                    if (adapter.onButtonDown(buttonIndex)) return true;
                }
                return false;
            }

            @Override
            public boolean buttonUp(Controller controller, int buttonIndex) {
                for (ControllerDeviceListener adapter : adapters) {
                    if (adapter.onButtonUp(buttonIndex)) return true;
                }
                return false;
            }

            @Override
            public boolean axisMoved(Controller controller, int axisIndex, float value) {
                for (ControllerDeviceListener adapter : adapters) {
                    if (adapter.onAxisMoved(axisIndex, value)) return true;
                }
                return false;
            }

            @Override
            public boolean povMoved(Controller controller, int povIndex, PovDirection value) {
                // Directions become unit steps with y positive for north; center, or any value not
                // listed, leaves x and y at 0. Example: southWest gives (-1, -1).
                int x = 0;
                int y = 0;

                switch (value) {
                    case north: y = 1; break;
                    case south: y = -1; break;
                    case east: x = 1; break;
                    case west: x = -1; break;
                    case northEast: x =1; y = 1; break;
                    case southEast: x = 1; y = -1; break;
                    case northWest: x = -1; y = 1; break;
                    case southWest: x = -1; y = -1; break;
                }

                for (ControllerDeviceListener adapter : adapters) {
                    if (adapter.onPovMoved(povIndex, x, y)) return true;
                }
                return false;
            }

            @Override
            public void connected(Controller controller) {
                // These notices cannot be consumed, so every listener is told.
                Iterables.forEach(adapters, ControllerDeviceListener::onConnected);
            }

            @Override
            public void disconnected(Controller controller) {
                Iterables.forEach(adapters, ControllerDeviceListener::onDisconnected);
            }
        };

        controller.addListener(listener);
    }

    @Override public void dispose() {
        controller.removeListener(listener);
    }

    public void addListener(ControllerDeviceListener listener) {
        adapters.add(listener);
    }

    public void removeListener(ControllerDeviceListener listener) {
        // Removal compares by identity, so an equal but distinct instance is not removed.
        adapters.removeValue(listener, true);
    }

    /**
     * Example output: "[0] <name> [6,12]" for index 0 with 6 axes and 12 buttons.
     */
    @Override public String toString() {
        return "[" + index + "] " + controller.getName() + " ["+numAxis + "," + numButtons + "]";
    }
}
