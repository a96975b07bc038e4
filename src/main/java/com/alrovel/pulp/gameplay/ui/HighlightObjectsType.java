/*
 * Highlight categories, each with two colors that are loaded from a color table file and read back
 * by color channel. The tints stay null until loadFromFile runs, which then gives every constant a
 * color in both slots.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.pulp.graphics.utils.ColorTable;

import java.io.IOException;

public enum HighlightObjectsType {
    EnemyTarget,
    AllyTarget,
    Interactable,
    None;

    /**
     * NUM_COLORS is a compile-time constant, so it is inlined here and usable even though it is
     * declared after the enum constants.
     */
    private final Color[] tints = new Color[NUM_COLORS];

    private static final int NUM_COLORS = 2;
    private static final ColorTable<HighlightObjectsType> colorTable = new ColorTable<HighlightObjectsType>(HighlightObjectsType.class) {
        @Override
        protected void set(HighlightObjectsType value, int index, float r, float g, float b, float a) {
            value.tints[index] = new Color(r, g, b, a);
        }

        @Override
        protected Color get(Color out, HighlightObjectsType value, int index) {
            return out.set(value.tints[index]);
        }
    };

    public Color getColor(ColorChannel channel) {
        // Tint reads slot 0, and every other channel reads slot 1.
        return channel == ColorChannel.Tint ? tints[0] : tints[1];
    }

    public static void loadFromFile(FileHandle colorTablePath) {
        try {
            colorTable.load(colorTablePath, NUM_COLORS, Color.CLEAR);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }

        // Any slot the table did not fill gets its own transparent color, so getColor never
        // returns null after loading.
        for (HighlightObjectsType value : values()) {
            for (int i = 0; i < NUM_COLORS; i++) {
                if (value.tints[i] == null) {
                    value.tints[i] = new Color(Color.CLEAR);
                }
            }
        }
    }
}
