/*
 * Metadata holding an ordered list of integer points, serialized as an array of IntVector2.
 */
package com.alrovel.game.assets.meta;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;

public class MetaDataLine extends MetaData<Array> {

    @JsonSerialize(array = @JsonArray(IntVector2.class))
    public Array<IntVector2> points = new Array<>();

    public MetaDataLine() {
    }

    public MetaDataLine(IntVector2...points) {
        // Both constructors put the given points into a new Array; the point objects themselves
        // are shared with the caller.
        this.points = new Array<IntVector2>(points);
    }

    public MetaDataLine(Array<IntVector2> points) {
        this.points = new Array<IntVector2>(points);
    }

    @Override
    public Array getValue() {
        return points;
    }

    @Override
    public MetaDataLine getClone() {
        // The clone builds a new IntVector2 from every point instead of reusing the originals.
        MetaDataLine line = new MetaDataLine();
        for (IntVector2 point : points)
            line.points.add(new IntVector2(point));
        return line;
    }

    @Override
    public int getValueHash() {
        int hash = 0;
        for (int i = 0; i < points.size;i++) {
            IntVector2 point = points.get(i);
            // Each point adds 31 * x + y, so order does not matter: (1,2) and (3,4) give 33 + 97 =
            // 130.
            hash += 31 * point.x + point.y;
        }
        return hash;
    }
}
