/*
 * Returns a monitor's desktop display mode by casting it to Lwjgl3Monitor, so monitors from other
 * backends throw ClassCastException.
 */
package com.badlogic.gdx.backends.lwjgl3;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics.Lwjgl3Monitor;

public class Lwjgl3MonitorHelper {
    public static Graphics.DisplayMode getDesktopDisplayMode (Graphics.Monitor monitor) {
        Lwjgl3Monitor lwjgl3Monitor = (Lwjgl3Monitor)monitor;
        return Lwjgl3ApplicationConfiguration.getDisplayMode(lwjgl3Monitor);
    }
}
