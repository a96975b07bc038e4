/*
 * Keeps the extra desktop windows in a table keyed by the CRC32 of each window's configuration
 * name. The int ids handed out are that checksum's hash code, so a given name always maps to the
 * same id, and 0 is the not-found result. create opens the window through the LWJGL3 application
 * and attaches a listener that feeds focus changes into windowInFocus and decides on close whether
 * to dispose or hide. Instance keeps a reference to the configuration, so resize writes new sizes
 * straight into the user configuration it came from.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowHelper;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.lang.Box;
import com.alrovel.game.resources.Resource;
import com.alrovel.game.resources.ResourceTable;

class Lwjgl3GraphicsWindows implements GraphicsWindows {
    private static class Instance implements Resource {
        final Lwjgl3Window window;
        final GraphicsUserConfiguration.Window configuration;
        /**
         * Tracked here because show and hide change it, and isVisible reads this flag rather than
         * asking the window.
         */
        boolean visible = true;

        Instance(Lwjgl3Window window, GraphicsUserConfiguration.Window configuration) {
            this.window = window;
            this.configuration = configuration;
        }
    }

    private ResourceTable<Instance> windows = new ResourceTable<>();
    /**
     * CRC32.Zero means no window created here has focus; the focus callbacks, hide and dispose
     * keep this current.
     */
    private CRC32 windowInFocus = CRC32.Zero;

    @Override
    public void dispose() {
        windows.forEachValue(instance -> instance.window.closeWindow());
    }

    @Override
    public int create(GraphicsWindow window, GraphicsUserConfiguration.Window configuration) {
        CRC32 id = CRC32.calculateString(configuration.name);

        Lwjgl3WindowConfiguration cfg = new Lwjgl3WindowConfiguration();
        cfg.setTitle(configuration.title);
        cfg.setWindowedMode(configuration.width, configuration.height);
        cfg.setWindowSizeLimits(0, 0,
                Graphics.configuration.getMaxDesktopResolutionX(),
                Graphics.configuration.getMaxDesktopResolutionY());
        cfg.setWindowListener(new Lwjgl3WindowAdapter() {
            //--- the additional windows need the core profile context as well
            @Override
            public void configure () {
                Lwjgl3WindowHelper.configureCoreProfile();
            }
            @Override
            public void created (Lwjgl3Window window) {
            }

            @Override
            public void focusLost() {
                window.hasFocus = false;
                windowInFocus = CRC32.Zero;
                Graphics.log.info("{} window lost focus", configuration.name);
            }

            @Override
            public void focusGained() {
                window.hasFocus = true;
                windowInFocus = window.id;
                Graphics.log.info("{} window gained focus", configuration.name);
            }

            @Override
            public boolean closeRequested() {
                // With disposeOnClose, the entry is removed and returning true lets the backend
                // close the window. Otherwise the window is only hidden, and returning false keeps
                // it open for a later show.
                if (windows.get(window.id).configuration.disposeOnClose) {
                    dispose(window.id.hashCode());
                    return true;
                }
                hide(window.id.hashCode());
                return false;
            }
        });

        Lwjgl3Window desktopWindow = ((Lwjgl3Application) Gdx.app).newWindow(window, cfg);
        // The id and background frame rate are set on the listener, so its resize reports and
        // throttling refer to this entry.
        window.id = id;
        window.setNoFocusTargetFps(configuration.backgroundFps);
        windows.put(window.id, new Instance(desktopWindow, configuration));
        return id.hashCode();
    }

    @Override
    public void dispose(int id) {
        Instance instance = windows.remove(id);
        if (instance != null) {
            instance.window.closeWindow();
            // Clearing focus here keeps hasAnyWindowInFocus from reporting a window that is gone.
            if (windowInFocus.hashCode() == id) {
                windowInFocus = CRC32.Zero;
            }
        }
    }

    @Override
    public void resize(int id, int width, int height) {
        Instance instance = windows.get(id);
        // Non-positive sizes are ignored, so the configuration never stores a zero or negative
        // width or height.
        if (instance != null && width > 0 && height > 0) {
            instance.configuration.width = width;
            instance.configuration.height = height;
        }
    }

    @Override
    public void show(int id) {
        Instance instance = windows.get(id);
        if (instance != null) {
            instance.visible = true;
            instance.window.setVisible(true);
        }
    }

    @Override
    public void hide(int id) {
        Instance instance = windows.get(id);
        if (instance != null) {
            instance.visible = false;
            instance.window.setVisible(false);
            if (windowInFocus.hashCode() == id) {
                windowInFocus = CRC32.Zero;
            }
        }
    }

    @Override
    public boolean isVisible(int id) {
        Instance instance = windows.get(id);
        return instance != null && instance.visible;
    }

    @Override
    public CharSequence getTitle(int id) {
        Instance instance = windows.get(id);
        // Returns the configured title, which setTitle does not change. Unlike show and hide,
        // there is no null check here, so the id must be registered.
        return instance.configuration.title;
    }

    @Override
    public void setTitle(int id, String title) {
        Lwjgl3Window window = windows.get(id).window;
        window.setTitle(title);
    }

    @Override
    public int getIdForWindow(String configurationName) {
        // Yields the id if a window with that name's checksum is registered, and 0 otherwise.
        return Box.withInteger(id -> {
            id.set(0);
            int nameId = CRC32.calculateString(configurationName).hashCode();
            windows.forEachKeyValue((key, instance) -> {
                if (key == nameId) {
                    id.set(key);
                }
            });
        });
    }

    @Override
    public int getIdForWindow(ApplicationListener listener) {
        // Matches the listener by identity and returns its id, or 0 when none matches.
        return Box.withInteger(id -> {
            id.set(0);
            windows.forEachKeyValue((key, instance) -> {
                ApplicationListener l = instance.window.getListener();
                if (l == listener) {
                    id.set(key);
                }
            });
        });
    }

    @Override
    public boolean hasAnyWindowInFocus() {
        return !windowInFocus.equals(CRC32.Zero);
    }
}
