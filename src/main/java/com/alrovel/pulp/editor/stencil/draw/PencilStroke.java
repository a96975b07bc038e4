package com.alrovel.pulp.editor.stencil.draw;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;

/**
 * The points of one pencil or eraser stroke, each stamped with the brush centred on it.
 */
public class PencilStroke {

    public Array<IntVector2> points = new Array<>();
    public TextureRegion brush;
    public Color brushColor = new Color(Color.WHITE);

    private IntRectangle bounds;

    /**
     * Area covered by the brush stamps, measured once the stroke is done, on the first call. The
     * same rectangle is returned afterwards, so limiting it to the canvas (as the undo snapshot
     * does) keeps the snapshot and its restore position in step.
     */
    public IntRectangle getBounds() {
        if (bounds == null) {
            int w = brush.getRegionWidth();
            int h = brush.getRegionHeight();
            IntVector2 first = points.first();
            int minX = first.x, minY = first.y, maxX = first.x, maxY = first.y;
            for (int i = 1; i < points.size; i++) {
                IntVector2 pt = points.get(i);
                minX = Math.min(minX, pt.x);
                minY = Math.min(minY, pt.y);
                maxX = Math.max(maxX, pt.x);
                maxY = Math.max(maxY, pt.y);
            }
            // Same integer offset as the stamp: a brush is drawn from point - size/2.
            bounds = new IntRectangle(minX - w / 2, minY - h / 2, maxX - minX + w, maxY - minY + h);
        }
        return bounds;
    }

    /**
     * Adds points one canvas unit apart from the last point up to and including the new point, so
     * fast pointer moves still leave a closed line. Nothing is added if the pointer did not move.
     */
    public void interpolatePointAdd(IntVector2 lastPt, IntVector2 newPt) {
        int dx = newPt.x - lastPt.x;
        int dy = newPt.y - lastPt.y;
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        for (int i = 1; i <= steps; i++) {
            points.add(new IntVector2(lastPt.x + Math.round((float) dx * i / steps),
                    lastPt.y + Math.round((float) dy * i / steps)));
        }
    }
}
