/*
 * Spline animation whose path is a degree-3, non-continuous B-spline over the control points,
 * rebuilt on each prepare.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.math.BSpline;
import com.badlogic.gdx.math.Vector2;

public class BSplineAnimation extends SplineAnimation<BSpline<Vector2>> {


    @Override
    public void prepare(BiConsumer<Animation, Class<? extends Animation>> configure) {
        super.prepare(configure);

        path = new BSpline<Vector2>(controlPoints.items, 3, false);
    }
}
