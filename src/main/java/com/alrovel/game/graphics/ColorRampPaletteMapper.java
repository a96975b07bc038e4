/*
 * Gives the per-index mask that palettizing combines with the palette id.
 */
package com.alrovel.game.graphics;

public interface ColorRampPaletteMapper {

    int mask(int index);

}
