/*
 * Collects cover markers to show around one tile. Each entry holds a target tile, a direction, a
 * cover type, and whether it is temporary or fixed. Entries share a 0.5 second fade time and an
 * exp5Out easing curve, and each keeps stateTime and alpha as its own animation state.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;

public class CoverInfo  {

    public int tileX, tileY;
    public Array<CoverInfoEntry> coverDisplay = new Array<>();

    public static class CoverInfoEntry {
        public static enum CoverInfoEntryType {
            Temporary,
            Fixed
        };

        public static final Interpolation interpolation = Interpolation.exp5Out;

        public static final float tempFadeTime = 0.5f;

        public int tileX, tileY;
        public int direction;
        public CoverCircleStrip.CoverType coverType;
        public CoverInfoEntryType entryType;
        public float stateTime = 0;
        public float alpha;


        public  CoverInfoEntry(int tileX, int tileY, int direction, CoverCircleStrip.CoverType coverType, CoverInfoEntryType entryType) {
            this.tileX = tileX;
            this.tileY = tileY;
            this.coverType = coverType;
            this.entryType = entryType;
            this.direction = direction;
        }
    }
}
