/*
 * Holds the user's window layout as a JSON-serializable tree: a version number plus one Window
 * entry per named window, giving its title, monitor, size, close behavior and unfocused frame
 * rate. Lookups by name ignore case. copy makes a deep copy, so editing the copy leaves the
 * source's windows untouched.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class GraphicsUserConfiguration {
    @JsonSerialize
    public int version;

    @JsonSerialize(array = @JsonArray(Window.class))
    public Array<Window> windows;

    @JsonSerializable
    public static class Window {
        @JsonSerialize
        public String name;
        @JsonSerialize
        public String title;
        @JsonSerialize
        public String monitor;
        @JsonSerialize
        public int width;
        @JsonSerialize
        public int height;
        @JsonSerialize
        public boolean disposeOnClose;
        /**
         * A new Window starts at 10 frames per second while unfocused.
         */
        @JsonSerialize
        public int backgroundFps = 10;

        static Window copy(Window other) {
            Window clone = new Window();
            clone.name = other.name;
            clone.title = other.title;
            clone.monitor = other.monitor;
            clone.width = other.width;
            clone.height = other.height;
            clone.disposeOnClose = other.disposeOnClose;
            clone.backgroundFps = other.backgroundFps;
            return clone;
        }
    }

    public Window findWindow(String name) {
        // Linear scan that returns the first case-insensitive match, or null if none matches;
        // windows and each entry's name must be non-null.
        for (Window window : windows) {
            if (window.name.equalsIgnoreCase(name)) {
                return window;
            }
        }
        return null;
    }

    public static GraphicsUserConfiguration copy(GraphicsUserConfiguration other) {
        GraphicsUserConfiguration clone = new GraphicsUserConfiguration();
        clone.version = other.version;
        // other.windows must be non-null; each Window is copied field by field, so a resize
        // written into one configuration does not change the other.
        clone.windows = new Array<>(other.windows.size);
        Iterables.forEach(other.windows, window -> clone.windows.add(Window.copy(window)));
        return clone;
    }
}
