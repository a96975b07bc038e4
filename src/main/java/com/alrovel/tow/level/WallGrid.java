package com.alrovel.tow.level;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.scene.WallGridData;
import com.alrovel.pulp.game.scene.WallLayerData;

public class WallGrid {
    /**
     * Heights run in steps matching the 16px names. Negative values are chasms, 0 is floor and
     * positive values are walls.
     */
    public enum EditType {
        /**
         * MIN_VALUE marks an empty cell and lies outside MIN_HEIGHT..MAX_HEIGHT.
         */
        Empty(Integer.MIN_VALUE),
        Chasm48px(-3),
        Chasm32px(-2),
        Chasm16px(-1),
        Floor(0),
        Wall16px(1),
        Wall32px(2),
        Wall48px(3),
        Wall64px(4),
        Wall80px(5),
        Wall96px(6);

        private final int height;

        /**
         * The range runs -3..6 and leaves out Empty.
         */
        public static final int MIN_HEIGHT = EditType.Chasm48px.height;
        public static final int MAX_HEIGHT = EditType.Wall96px.height;

        EditType(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    private final WallGridData data;

    WallGrid(WallGridData data) {
        this.data = data;
    }

    WallGridData getData() {
        return data;
    }

    public void add(int layerSortIndex, WallLayerData.Set set, WallLayerData.SetTile tile) {
        data.add(layerSortIndex, set, tile);
    }

    public void remove(IntVector2 position) {
        data.remove(position);
    }

    /** returns the collision height for the given tile coordinate. if no collision is defined for that tile
     * defaultValue is returned
     *
     * @param tileX x tile coordinate to get height for
     * @param tileY y tile coordinate to get height for
     * @param defaultValue what to return if no collision is defined
     * @return collision height for the given tile or defaultValue
     */
    int getHeightBelowTile(int tileX, int tileY, int defaultValue) {
        return data.getHeightForTile(Integer.MAX_VALUE, tileX, tileY, defaultValue);
    }

    int getWallHeightForXY(int tileX, int tileY, int defaultValue) {
        return data.getWallHeightForTile(tileX, tileY, defaultValue);
    }

    boolean isWallVisibleForTile(int tileX, int tileY, int height) {
        return data.isWallVisibleForTile(tileX, tileY, height);
    }
}
