package com.badlogic.gdx.backends.lwjgl3;

import com.badlogic.gdx.Graphics;

public class Lwjgl3MonitorHelper {
    /**
     * Only Lwjgl3Monitor is accepted; any other monitor type fails the cast.
     */
    public static Graphics.DisplayMode getDesktopDisplayMode (Graphics.Monitor monitor) {
        Lwjgl3Monitor lwjgl3Monitor = (Lwjgl3Monitor)monitor;
        return lwjgl3Monitor.getDisplayMode();
    }
}
