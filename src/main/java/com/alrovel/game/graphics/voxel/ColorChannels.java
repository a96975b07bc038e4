/*
 * Reads and writes colors per ColorChannel. Instance keeps one Color per channel in an array
 * indexed by the enum's ordinal, so array order must match the enum's declaration order.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.Color;

public interface ColorChannels {
    Color getColor(ColorChannel channel);
    void setColor(ColorChannel channel, float r, float g, float b, float a);
    void setAlpha(ColorChannel channel, float alpha);

    /** Interface implementation which simply stores the channels in a data structure. */
    class Instance implements ColorChannels {

        /**
         * Tints start as transparent black and outlines as transparent white; the last slot refers
         * to the shared Color.CLEAR object itself, not a new Color.
         */
        private final Color[]   colors = {
                new Color(0f, 0f, 0f, 0f),
                new Color(0f, 0f, 0f, 0f),
                new Color(1f, 1f, 1f, 0f),
                new Color(1f, 1f, 1f, 0f),
                Color.CLEAR
        };

        /**
         * Returns the stored object, so changes made through it alter the channel.
         */
        public Color getColor(ColorChannel channel) {
            return colors[channel.ordinal()];
        }

        public void setColor(ColorChannel channel, float r, float g, float b, float a) {
            colors[channel.ordinal()].set(r, g, b, a);
        }

        public void setAlpha(ColorChannel channel, float alpha) {
            colors[channel.ordinal()].a = alpha;
        }
    }
}
