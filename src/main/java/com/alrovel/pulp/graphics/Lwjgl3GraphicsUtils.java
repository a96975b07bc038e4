/*
 * Sets up and changes the display through the LWJGL3 backend and GLFW. initialize runs first: it
 * fills Graphics.configuration with the monitors and their modes, sets window size limits and GL
 * context options, and installs the window registry. setupVideoConfiguration then completes the
 * saved visual settings, opens the primary window at a fixed 1280x720 windowed size centered on
 * the chosen monitor, and keeps the configuration object. Once the window exists, setPrimaryWindow
 * must be called before bootstrap, changeDisplayMode or the cursor methods, because they all use
 * it. isFullscreenMode records the last mode applied, so iconifyPrimaryWindow only acts in
 * fullscreen.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3MonitorHelper;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.graphics.glutils.HdpiMode;
import com.badlogic.gdx.utils.InputUtils;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.graphics.resources.Cursors;

import org.lwjgl.glfw.GLFW;

public class Lwjgl3GraphicsUtils implements GraphicsUtils {
    private static Lwjgl3Window primaryWindow;
    private static Lwjgl3ApplicationConfiguration primaryWindowConfig;
    private static boolean isFullscreenMode;

    /**
     * Width and height pairs, largest first, used to pick a default windowed size that fits
     * strictly inside the desktop.
     */
    private static final int[] predefinedWindowSizes = {
      2560, 1440,
      1920, 1080,
      1280, 720
    };

    public static void initialize(Lwjgl3ApplicationConfiguration configuration) {
        Graphics.configuration = new GraphicsConfiguration();

        enumerateMonitorsAndModes();
        // Release builds do not allow windows smaller than 1280x720, while other builds allow
        // 640x360; the upper limit comes from the monitor data just enumerated.
        if (PulpHeroVersion.RELEASE) {
            configuration.setWindowSizeLimits(1280, 720,
                                              Graphics.configuration.getMaxDesktopResolutionX(),
                                              Graphics.configuration.getMaxDesktopResolutionY());
        }
        else {
            configuration.setWindowSizeLimits(640, 360,
                                              Graphics.configuration.getMaxDesktopResolutionX(),
                                              Graphics.configuration.getMaxDesktopResolutionY());
        }

        Graphics.windows = new Lwjgl3GraphicsWindows();

        // Requests an OpenGL 3.2 context and an RGBA back buffer with 8 bits per channel and no
        // depth, stencil or multisampling.
        configuration.useOpenGL3(true, 3, 2);
        configuration.setHdpiMode(HdpiMode.Logical);
        configuration.setBackBufferConfig(8, 8, 8, 8, 0, 0, 0);
    }

    public static void setupVideoConfiguration(Lwjgl3ApplicationConfiguration configuration) {
        PulpHeroSettings.VisualOptions options = PulpHero.settings.visuals;

        // The name of the monitor actually found is written back, so later lookups in bootstrap
        // resolve to the same monitor.
        MonitorInfo activeMonitor = Graphics.configuration.getMonitorByUniqueName(options.monitorUniqueName);
        options.monitorUniqueName = activeMonitor.getUniqueName();

        DisplayModeInfo desktopDisplayMode = activeMonitor.getDesktopDisplayMode();

        // A missing or non-positive saved size falls back to the desktop mode, shrunk to the first
        // preset that is strictly smaller in both axes. A 1920x1080 desktop gets 1280x720 and a
        // 3840x2160 desktop gets 2560x1440, while a 1280x720 desktop keeps its own size because no
        // preset is smaller.
        boolean requestInitialSize = options.width <= 0 || options.height <= 0;
        if (requestInitialSize) {
            options.refreshRate = desktopDisplayMode.mode.refreshRate;
            options.width = desktopDisplayMode.mode.width;
            options.height = desktopDisplayMode.mode.height;
            for (int i = 0; i < predefinedWindowSizes.length; i += 2) {
                int width = predefinedWindowSizes[i];
                int height = predefinedWindowSizes[i+1];
                if (options.width > width && options.height > height) {
                    options.width = width;
                    options.height = height;
                    break;
                }
            }
        }

        PulpHero.exceptions.printlnToDescription("selected video mode:\n    ",
                                                 String.format("%dx%d (%d hz, %s)",
                                                               options.width, options.height,
                                                               options.refreshRate,
                                                               options.fullscreen
                                                                       ? "fullscreen"
                                                                       : "windowed"),
                                                 " on monitor '", activeMonitor.uniqueName, "'");

        // The window always opens at this fixed size whatever the settings say, and bootstrap
        // applies the chosen mode later. Centering is not clamped here, so on a 1920x1080 desktop
        // the window sits at virtualX+320, virtualY+180.
        int initialWindowWidth = 1280;
        int initialWindowHeight = 720;
        int xPos = activeMonitor.monitor.virtualX + (desktopDisplayMode.mode.width - initialWindowWidth) / 2;
        int yPos = activeMonitor.monitor.virtualY + (desktopDisplayMode.mode.height - initialWindowHeight) / 2;

        configuration.setWindowedMode(initialWindowWidth, initialWindowHeight);
        configuration.setWindowPosition(xPos, yPos);
        isFullscreenMode = false;

        Graphics.log.info("Windowed mode: {}x{} [monitor '{}']",
                          initialWindowWidth, initialWindowHeight,
                          activeMonitor.getUniqueName());

        configuration.useVsync(options.vsync);
        // Keeping the configuration lets changeDisplayMode keep its windowed size and position in
        // step with the live window.
        primaryWindowConfig = configuration;
    }

    @Override
    public void bootstrap() {
        PulpHeroSettings.VisualOptions options = PulpHero.settings.visuals;

        // Editor mode always starts windowed, whatever the saved setting.
        boolean fullscreen = options.fullscreen && !PulpHero.startInEditorMode;
        MonitorInfo monitor = Graphics.configuration.getMonitorByUniqueName(options.monitorUniqueName);
        DisplayModeInfo displayMode = monitor.getDisplayMode(options.width, options.height, options.refreshRate);
        // Only fullscreen needs a mode; windowed mode accepts null, and changeDisplayMode then
        // falls back to the saved size.
        if (fullscreen && displayMode == null) {
            PulpHero.log.warn("No display mode {}x{} found, default to desktop mode",
                              options.width,
                              options.height);
            displayMode = monitor.getDesktopDisplayMode();
        }
        // A negative refresh rate is replaced with the rate of the mode found, so the settings
        // hold the actual rate.
        if (options.refreshRate < 0 && displayMode != null) {
            options.refreshRate = displayMode.mode.refreshRate;
        }

        changeDisplayMode(monitor, displayMode, fullscreen);

        Cursors.invalidate();
        Gdx.graphics.setVSync(options.vsync);
    }

    private static void setDesktopFullscreen(Lwjgl3ApplicationConfiguration configuration,
                                             MonitorInfo monitor,
                                             DisplayModeInfo desktopDisplayMode) {
        com.badlogic.gdx.Graphics.DisplayMode mode = desktopDisplayMode.mode;
        int bits=8;
        configuration.setBackBufferConfig(bits, bits, bits, -1, -1, -1, 0);
        configuration.setFullscreenMode(mode);
        isFullscreenMode = true;

        Graphics.log.info("Fullscreen mode: {}x{} ({} Hz) [desktop resolution of monitor '{}']",
                          mode.width, mode.height, mode.refreshRate,
                          monitor.getUniqueName());
    }

    private static void enumerateMonitorsAndModes() {
        com.badlogic.gdx.Graphics.Monitor[] monitors = Lwjgl3ApplicationConfiguration.getMonitors();
        com.badlogic.gdx.Graphics.Monitor primaryMonitor = Lwjgl3ApplicationConfiguration.getPrimaryMonitor();
        // Each monitor gets its index in the backend's list and is stored with its modes and the
        // shared desktop-mode query.
        for (int idx = 0; idx < monitors.length; ++idx) {
            com.badlogic.gdx.Graphics.Monitor monitor = monitors[idx];

            com.badlogic.gdx.Graphics.DisplayMode[] modes = getDisplayModesSafe(monitor);
            MonitorInfo monitorInfo = new MonitorInfo(idx, monitor, primaryMonitor, modes, MONITOR_QUERIES);
            Graphics.configuration.monitors.add(monitorInfo);
        }
    }

    private static final MonitorQueries MONITOR_QUERIES = monitor -> {
        com.badlogic.gdx.Graphics.DisplayMode mode = Lwjgl3MonitorHelper.getDesktopDisplayMode(monitor.monitor);
        return new DisplayModeInfo(mode);
    };

    private static com.badlogic.gdx.Graphics.DisplayMode[] getDisplayModesSafe(com.badlogic.gdx.Graphics.Monitor monitor) {
        try {
            return Lwjgl3ApplicationConfiguration.getDisplayModes(monitor);
        }
        catch (NullPointerException e) {
            //--- for some reason this can actually happen
            Graphics.log.warn("NullPointerException in GLFW.glfwGetVideoModes()");
            // Falls back to the monitor's current mode alone, so the monitor still has one mode to
            // choose from.
            return new com.badlogic.gdx.Graphics.DisplayMode[]{ Lwjgl3ApplicationConfiguration.getDisplayMode(monitor)};
        }
    }

    public static void setPrimaryWindow(Lwjgl3Window window) {
        primaryWindow = window;
    }

    @Override
    public void changeDisplayMode(MonitorInfo monitor, DisplayModeInfo displayMode, boolean fullscreen) {
        // The desktop mode is used only to center a windowed window.
        DisplayModeInfo desktopMode = monitor.getDesktopDisplayMode();
        if (fullscreen) {
            // displayMode must be non-null here. The refresh rate is passed as a GLFW hint before
            // the switch, and both the stored configuration and the window are moved to position
            // 0,0.
            GLFW.glfwWindowHint(GLFW.GLFW_REFRESH_RATE, displayMode.mode.refreshRate);
            primaryWindowConfig.setWindowedMode(displayMode.mode.width, displayMode.mode.height);
            primaryWindowConfig.setWindowPosition(0, 0);
            primaryWindow.setPosition(0, 0);

            Gdx.graphics.setFullscreenMode(displayMode.mode);
            isFullscreenMode = true;
        }
        else {
            int width;
            int height;
            if (displayMode != null) {
                width = displayMode.mode.width;
                height = displayMode.mode.height;
            }
            else {
                width = PulpHero.settings.visuals.width;
                height = PulpHero.settings.visuals.height;
            }

            // Centers the window on the desktop mode and clamps it to the monitor's top-left
            // corner when the window is larger. For example, a 2560x1440 window on a 1920x1080
            // desktop gives -320,-180, which is clamped to 0,0 and then offset by the monitor's
            // virtual position.
            int xPos = (desktopMode.mode.width - width) / 2;
            int yPos = (desktopMode.mode.height - height) / 2;
            xPos = monitor.monitor.virtualX + Math.max(0, xPos);
            yPos = monitor.monitor.virtualY + Math.max(0, yPos);

            primaryWindowConfig.setWindowedMode(width, height);
            primaryWindowConfig.setWindowPosition(xPos, yPos);
            primaryWindow.setPosition(xPos, yPos);

            Gdx.graphics.setWindowedMode(width, height);
            isFullscreenMode = false;
        }
    }

    @Override
    public void clipCursorToPrimaryWindow() {
        int x = primaryWindow.getPositionX();
        int y = primaryWindow.getPositionY();
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        InputUtils.clipCursor(primaryWindow.getWindowHandle(), x, y, width, height);
    }

    @Override
    public void showCursor(boolean visible) {
        GLFW.glfwSetInputMode(primaryWindow.getWindowHandle(), GLFW.GLFW_CURSOR,
                              visible ? GLFW.GLFW_CURSOR_NORMAL : GLFW.GLFW_CURSOR_HIDDEN);
    }

    @Override
    public void iconifyPrimaryWindow() {
        // Minimizing happens only in fullscreen; a windowed primary window is left as it is.
        if (isFullscreenMode) {
            GLFW.glfwIconifyWindow(primaryWindow.getWindowHandle());
        }
    }
}
