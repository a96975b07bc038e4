/*
 * Stores bands along one axis, finds the first one a sized span overlaps, and gives the start that
 * moves the span clear of it; -1 at either end marks an open side.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.utils.Array;

public class BorderBands {

    public static class BorderBand {
        int begin;
        int end;

        /**
         * Moves the span to the nearer edge: with band 10 to 20, stageX 12 and size 4, the result
         * is 6, so the span's far end lands on begin.
         */
        public float snapTo(float stageX, int size) {
            if (begin == -1)
                return end;
            if (end == -1)
                return begin - size;
            if (stageX - begin < end - stageX)
                return begin - size;
            return end;
        }
    }

    private Array<BorderBand> bands;

    public BorderBands() {
        this.bands = new Array<BorderBand>();
    }

    public void addBand(int begin, int end) {
        BorderBand band = new BorderBand();
        band.begin = begin;
        band.end = end;
        bands.add(band);
    }

    /**
     * Checks bands in the order they were added; touching begin counts as overlap, touching end
     * does not.
     */
    public BorderBand getBorderBandAt(int position, int size) {
        for (BorderBand band : bands) {
            if (band.end == -1) {
                if (band.begin <= position + size)
                    return band;
            } else if (band.begin == -1) {
                if (band.end > position)
                    return band;
            }
            else {
                if (band.begin <= position + size && band.end > position)
                    return band;
            }
        }
        return null;
    }

    public void clear() {
        bands.clear();
    }
}
