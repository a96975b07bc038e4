/*
 * Platform hooks for applying display modes, controlling the primary window's cursor and
 * minimizing that window.
 */
package com.alrovel.pulp.graphics;

public interface GraphicsUtils {
    void bootstrap();

    void changeDisplayMode(MonitorInfo monitor, DisplayModeInfo displayMode, boolean fullscreen);

    void clipCursorToPrimaryWindow();

    void showCursor(boolean visible);

    void iconifyPrimaryWindow();
}
