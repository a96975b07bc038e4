/*
 * Installs a ControllerDevices.SystemQuery that reports a controller's index, axis count and
 * button count through the LWJGL3 backend's controller helper. ControllerDevices.query keeps its
 * previous value until initialize runs, so this must be called before those counts are needed.
 */
package com.alrovel.pulp.utils;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.lwjgl3.Lwjgl3ControllerHelper;
import com.alrovel.pulp.controls.resources.ControllerDevices;

public class Lwjgl3ControllerUtils {

    public static void initialize() {
        ControllerDevices.query = new ControllerDevices.SystemQuery() {
            @Override
            public int getIndex(Controller controller) {
                return Lwjgl3ControllerHelper.getIndex(controller);
            }

            @Override
            public int getNumAxis(Controller controller) {
                return Lwjgl3ControllerHelper.getNumAxis(controller);
            }

            @Override
            public int getNumButtons(Controller controller) {
                return Lwjgl3ControllerHelper.getNumButtons(controller);
            }
        };
    }
}
