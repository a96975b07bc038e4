/*
 * JSON-loaded pairing of a bit mask with the color indices it applies to.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class ColorMaskData {
    @JsonSerialize public int       mask;
    @JsonSerialize public int[]     colors;

    public int mask(int index) {
        if (colors != null) {
            for (int color : colors) {
                if (color == index) {
                    return mask;
                }
            }
        }
        return 0;
    }

    /**
     * ORs the masks of every entry listing index, e.g. {mask 1, colors [2,5]} and {mask 4, colors
     * [5]} give 5 for index 5, 1 for 2 and 0 for 3; a null array gives 0.
     */
    public static int mask(int index, ColorMaskData[] masks) {
        int m = 0;
        if (masks != null) {
            for (ColorMaskData mask : masks) {
                m |= mask.mask(index);
            }
        }
        return m;
    }
}
