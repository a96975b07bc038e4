/*
 * Base for animations that move a point along a 2D path, which the subclass builds from
 * controlPoints during prepare. apply samples the path at delta. renderUIView draws the path and
 * its control points over the scene, projecting each point through the scene camera.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameSceneView;

abstract class SplineAnimation<T extends Path<Vector2>> extends Animation
{
    @JsonSerialize(array = @JsonArray(Vector2.class))
    public Array<Vector2> controlPoints;

    protected T path;
    private Vector2 tmpVec2;
    private Vector3 tmpVec3;
    private IntVector3 tmpIVec3;


    SplineAnimation() {
        tmpVec2 = new Vector2();
        tmpVec3 = new Vector3();
        tmpIVec3 = new IntVector3();
    }


    @Override
    public Vector2 apply(Vector2 out, float delta) {
        // path is set only by a subclass prepare, so prepare must run before apply.
        return path.valueAt(out, delta);
    }

    @Override
    public void renderUIView(OrthographicCamera sceneCamera, ShapeRenderer shapes) {
        float scale = PulpHero.context.getGraphicsSceneView().getPixelUpscale(0);

        if (path != null) {
            shapes.setColor(1, 1, 0, 0.5f);
            // The path is drawn as 100 segments, each running from t = i/100 to (i+1)/100, so t
            // covers 0 to 1.
            int steps = 100;
            for (int i = 0; i < steps; i++) {
                float x0, y0, x1, y1;

                path.valueAt(tmpVec2, i / (float)steps);
                project(sceneCamera, tmpVec2);
                // project writes into the shared tmpVec3, so this end is copied out before the
                // second call overwrites it.
                x0 = tmpVec3.x; y0 = tmpVec3.y;

                path.valueAt(tmpVec2, (i + 1) / (float)steps);
                project(sceneCamera, tmpVec2);
                x1 = tmpVec3.x; y1 = tmpVec3.y;

                shapes.line(x0, y0, x1, y1);
            }
        }


        Vector2[] cps = controlPoints.items;
        shapes.setColor(Color.YELLOW);
        for (int i = 0; i < controlPoints.size; i++) {
            Vector2 cp = cps[i];
            project(sceneCamera, cp);
            // Each control point becomes a square with side 2 times scale, centred on its
            // projected position.
            shapes.rect(tmpVec3.x - scale, tmpVec3.y - scale, 2*scale, 2*scale);
        }
    }

    private Vector3 project(OrthographicCamera camera, Vector2 point) {
        // Coordinates are floored to whole units before projection, so the point (2.7, -0.3)
        // projects as (2, -1).
        tmpIVec3.set(MathUtils.floor(point.x), MathUtils.floor(point.y), 0);
        GameSceneView.project(tmpVec3, camera, tmpIVec3);
        return tmpVec3;
    }
}
