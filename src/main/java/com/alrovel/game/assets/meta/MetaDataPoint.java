/*
 * Metadata holding one integer point, whose hash joins the decimal digits of x and y.
 */
package com.alrovel.game.assets.meta;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;

public class MetaDataPoint extends MetaData<IntVector2> {

    @JsonSerialize()
    public IntVector2 point;

    public MetaDataPoint() {
    }

    public MetaDataPoint(final IntVector2 point) {
        this.point = point;
    }

    @Override
    public IntVector2 getValue() {
        return point;
    }

    @Override
    public MetaDataPoint getClone() {
        return new MetaDataPoint(new IntVector2(point));
    }

    @Override
    public int getValueHash() {
        final String joined = "" + point.x + "" + point.y;
        try {
            // x 12 and y 3 give "123", so the hash is 123; text that is not a valid int, such as
            // "1-2" for a negative y, falls back to the string's hashCode.
            return Integer.parseInt(joined);
        } catch (NumberFormatException e) {
            return joined.hashCode();
        }
    }
}
