/*
 * Keeps a table of ControllerDevice wrappers keyed by the index that SystemQuery reports, and when
 * enabled keeps it in step with connect and disconnect events. The constructor registers a global
 * listener, then replays connected for every controller already present, so devices attached
 * before start are included. dispose replays disconnected for each current controller and then
 * removes the listener. When disabled, no listener exists and both steps are skipped.
 */
package com.alrovel.pulp.controls.resources;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.pulp.controls.Controls;

public class ControllerDevices extends ResourceTable<ControllerDevice> implements Disposable {

    private ControllerListener listener;
    private final boolean enabled;

    public ControllerDevices(boolean enable) {
        enabled = enable;

        if (enabled) {
            listener = new ControllerAdapter() {

                @Override public void connected(Controller controller) {

                    // query must be assigned before construction with enable true, or this throws
                    // NullPointerException.
                    int index = query.getIndex(controller);
                    int numAxis = query.getNumAxis(controller);
                    int numButtons = query.getNumButtons(controller);

                    // Controllers reporting no buttons get no device, so nothing is stored at
                    // their index.
                    if (numButtons == 0) {
                        Controls.log.info("filtered, no buttons: {}", controller.getName());
                        return;
                    }

                    ControllerDevice device = new ControllerDevice(index, controller, numAxis, numButtons);
                    put(index, device);
                    Controls.log.info("connected: {}", device.toString());
                }

                @Override public void disconnected(Controller controller) {
                    int index = query.getIndex(controller);
                    ControllerDevice device = remove(index);
                    // The null check skips controllers that were filtered out on connect and never
                    // stored.
                    if (device != null) {
                        Controls.log.info("disconnected: {}", device.toString());
                        device.dispose();
                    }
                }
            };

            Controls.log.info("enumerating connected controllers ...");

            // enumerate current controllers available
            Controllers.addListener(listener);
            Iterables.forEach(Controllers.getControllers(), controller -> listener.connected(controller));

        }
        else {
            Controls.log.info("controllers are disabled");
        }
    }

    @Override public void dispose() {
        if (enabled) {
            // Each replayed disconnect removes and disposes the device, which detaches its adapter
            // from the controller.
            Iterables.forEach(Controllers.getControllers(), controller -> listener.disconnected(controller));
            Controllers.removeListener(listener);
        }
    }


    public static interface SystemQuery {
        int getIndex(Controller controller);
        int getNumAxis(Controller controller);
        int getNumButtons(Controller controller);
    }

    /**
     * Assigned from outside and read only while controllers are enabled.
     */
    public static SystemQuery query;

}
