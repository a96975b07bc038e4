/*
 * Spline animation whose path is a non-continuous Catmull-Rom spline over the control points,
 * rebuilt on each prepare.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;

public class CatmullRomSplineAnimation extends SplineAnimation<CatmullRomSpline<Vector2>> {

    @Override
    public void prepare(BiConsumer<Animation, Class<? extends Animation>> configure) {
        super.prepare(configure);

        path = new CatmullRomSpline<Vector2>(controlPoints.items, false);
    }
}
