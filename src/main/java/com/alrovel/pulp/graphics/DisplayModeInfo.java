/*
 * Wraps a libGDX display mode, compares it field by field with another mode and formats it as
 * width, height, bit depth and refresh rate.
 */
package com.alrovel.pulp.graphics;

public class DisplayModeInfo {
    public final com.badlogic.gdx.Graphics.DisplayMode mode;

    DisplayModeInfo(com.badlogic.gdx.Graphics.DisplayMode mode) {
        this.mode = mode;
    }

    /**
     * Takes a DisplayMode rather than Object, so it overloads Object.equals instead of overriding
     * it.
     */
    boolean equals(com.badlogic.gdx.Graphics.DisplayMode mode) {
        return      this.mode.width == mode.width
                &&  this.mode.height == mode.height
                &&  this.mode.bitsPerPixel == mode.bitsPerPixel
                &&  this.mode.refreshRate == mode.refreshRate;
    }

    @Override
    public String toString() {
        return String.format("%dx%dx%d (%d hz)", mode.width, mode.height, mode.bitsPerPixel, mode.refreshRate);
    }
}
