/*
 * Poolable record of a tile position and highlight type, set back to Unused whenever it is
 * recycled.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.utils.Pool;

class HighlightTile implements Pool.Poolable {
    int x;
    int y;
    HighlightTileType type;

    HighlightTile() {
        reset();
    }

    @Override
    public void reset() {
        type = HighlightTileType.Unused;
    }
}
