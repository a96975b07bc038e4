/*
 * Room types keyed by marker colour, so a pixel colour from a level stencil can be mapped to a
 * room type. Colours come from 0–255 components with alpha 1, and Unknown holds a copy of
 * Color.CLEAR.
 */
package com.alrovel.pulp.game.generator;

import com.badlogic.gdx.graphics.Color;

public enum RoomType {

    Start(255, 0, 255),
    Exit(127, 0, 255),
    Main(255, 200, 50),
    Standard(255, 255, 255),
    Unknown(Color.CLEAR);

    private final Color color;
    /**
     * Cached so lookups do not allocate a new array on every call.
     */
    private static final RoomType[] values = RoomType.values();

    RoomType(float r, float g, float b) {
        this.color = new Color(r / 255f, g / 255f, b / 255f, 1f);
    }

    RoomType(Color color) {
        this.color = new Color(color);
    }

    public int rgba8888() {
        return Color.rgba8888(color);
    }

    /**
     * An overload taking a Color, not an override of Object.equals; it compares the colour
     * components exactly.
     */
    public boolean equals(Color color) {
        return color.equals(this.color);
    }

    /**
     * Returns the first match in declaration order, or defaultValue when none matches.
     */
    public static RoomType get(Color color, RoomType defaultValue) {
        for (RoomType value : RoomType.values)
            if (value.equals(color)) return value;
        return defaultValue;
    }

    /**
     * Unpacks an RGBA8888 int into a fresh Color, then uses the colour lookup.
     */
    public static RoomType get(int rgba, RoomType defaultValue) {
        Color color = new Color();
        Color.rgba8888ToColor(color, rgba);
        return RoomType.get(color, defaultValue);
    }

}
