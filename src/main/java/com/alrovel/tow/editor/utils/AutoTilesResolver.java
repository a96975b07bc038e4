/*
 * Strategy that chooses a tile coordinate from an entry's candidate tiles.
 */
package com.alrovel.tow.editor.utils;

import com.badlogic.gdx.math.IntVector2;

public interface AutoTilesResolver {

	IntVector2 resolve(IntVector2 coord, int tileCode, int x, int y, IntVector2[] setTiles);

}
