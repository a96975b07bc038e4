/*
 * Stencil cell colours (open, void, blocked) with lookups from a Color or a packed RGBA8888 int to
 * the matching value. Colours come from 0–255 components with alpha 1, and Unknown holds a copy of
 * Color.CLEAR.
 */
package com.alrovel.pulp.game.generator;

import com.badlogic.gdx.graphics.Color;

public enum StencilColor {

    Open(255, 255, 255),
    Void(175, 175, 175),
    Blocked(85, 85, 85),
    Unknown(Color.CLEAR);

    private final Color stencilColor;
    /**
     * Cached so lookups do not allocate a new array on every call.
     */
    private static final StencilColor[] values = StencilColor.values();

    StencilColor(float r, float g, float b) {
        this.stencilColor = new Color(r / 255f, g / 255f, b / 255f, 1f);
    }

    StencilColor(Color color) {
        this.stencilColor = new Color(color);
    }

    /**
     * Returns the enum's own Color instance, not a copy.
     */
    public Color getStencilColor() {
        return stencilColor;
    }

    public int rgba8888() {
        return Color.rgba8888(stencilColor);
    }

    /**
     * An overload taking a Color that compares the components exactly.
     */
    public boolean equals(Color color) {
        return color.equals(stencilColor);
    }

    /**
     * Returns the first match in declaration order, or defaultValue when none matches.
     */
    public static StencilColor get(Color color, StencilColor defaultValue) {
        for (StencilColor value : StencilColor.values)
            if (value.equals(color)) return value;
        return defaultValue;
    }

    /**
     * Unpacks an RGBA8888 int into a fresh Color, then uses the colour lookup.
     */
    public static StencilColor get(int rgba, StencilColor defaultValue) {
        Color color = new Color();
        Color.rgba8888ToColor(color, rgba);
        return StencilColor.get(color, defaultValue);
    }

}
