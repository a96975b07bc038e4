/*
 * Keeps the gameplay camera position apart from an OrthographicCamera and applies it in update,
 * which also refreshes the viewport size and pixel upscale from the GraphicsSceneView. The
 * movement methods scale screen amounts by the upscale cached in the last update, and the
 * constructor calls update once so the cache is filled. A supplier provides the camera bounds
 * afresh on each clamp; its default empty rectangle turns clamping off. project maps an integer
 * (x, y, z) position to window pixels by adding z to y before the camera projection.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsSceneView;

public class GameSceneView {
    private final GraphicsSceneView graphicsSceneView;
    private final OrthographicCamera camera = new OrthographicCamera();
    private float cameraUpscale;
    private float cameraInvUpscale;
    private Vector2 cameraPosition = new Vector2();
    private boolean cameraPositionSnapAlways = false;
    /**
     * This default has area 0, so ensureCameraBoundariesOfPoint returns without clamping until
     * setCameraBounds supplies a non-empty rectangle.
     */
    private Supplier<IntRectangle> cameraBounds = () -> IntRectangle.ZERO;

    public GameSceneView(GraphicsSceneView graphicsSceneView) {
        this.graphicsSceneView = graphicsSceneView;
        update();
    }

    public void update() {
        camera.viewportWidth = graphicsSceneView.getRenderWidth();
        camera.viewportHeight = graphicsSceneView.getRenderHeight();

        // Flooring keeps the camera on whole units and changes the stored position itself: 10.7
        // becomes 10 and -0.5 becomes -1.
        if (cameraPositionSnapAlways) {
            cameraPosition.x = MathUtils.floor(cameraPosition.x);
            cameraPosition.y = MathUtils.floor(cameraPosition.y);
        }

        camera.position.set(cameraPosition.x, cameraPosition.y, 0);
        camera.update();
        cameraUpscale = graphicsSceneView.getPixelUpscale(0);
        // The inverse is cached so the move methods multiply; with an upscale of 2, moveBy(10, 0)
        // shifts the camera 5 units.
        cameraInvUpscale = 1.0f / cameraUpscale;
    }

    public void getCameraPosition(Vector2 out) {
        out.set(cameraPosition);
    }

    public void getGraphicsSceneCameraPosition(Vector2 out) {
        Queries.graphics.convertGameplayToGraphicsPosition(out, cameraPosition.x, cameraPosition.y);
    }

    public float getCameraUpscale() { return cameraUpscale; }

    public void moveBy(float dx, float dy) {
        // Only the stored position changes; the camera follows at the next update, and nothing
        // clamps the position here.
        cameraPosition.add(dx * cameraInvUpscale, dy * cameraInvUpscale);
    }

    public void moveTo(float x, float y, boolean snap) {
        // Without snap, the position is neither clamped nor applied until the next update. With
        // snap, it is clamped and the graphics scene, when present, is asked to update its view
        // from this one.
        cameraPosition.set(x * cameraInvUpscale, y * cameraInvUpscale);
        if (snap) {
            ensureCameraBoundaries();
            GraphicsScene graphicsScene = PulpHero.context.getGraphicsScene();
            if (graphicsScene != null)
                graphicsScene.updateView(this, true);
        }
    }

    public void setCameraBounds(Supplier<IntRectangle> cameraBounds) {
        this.cameraBounds = cameraBounds;
    }

    public void getCameraViewRectangle(IntRectangle out) {
        float hw = 0.5f * camera.viewportWidth;
        float hh = 0.5f * camera.viewportHeight;
        // Built from the stored position rather than camera.position, so it reflects moves made
        // since the last update. The int casts truncate: x 100.6 and width 201 give origin x
        // (int)0.1 = 0 and width 201.
        out.orig.set((int)(cameraPosition.x - hw), (int)(cameraPosition.y - hh));
        out.dims.set((int)(2 * hw), (int)(2 * hh));
    }

    public void ensureCameraBoundariesOfPoint(Vector2 point) {
        IntRectangle bounds = cameraBounds.get();

        if (bounds.area() == 0) {
            return;
        }

        float left = bounds.orig.x + camera.viewportWidth / 2;
        float right = bounds.orig.x + bounds.dims.x - camera.viewportWidth / 2;

        // When the viewport is wider than the bounds, left exceeds right and both collapse to the
        // midpoint. For bounds from x 0 to 100 and a viewport width of 200, left is 100 and right
        // is 0, so left becomes 50 and then right also becomes 50.
        left = left > right ? (left + right) / 2 : left;
        right = left > right ? left : right;

        if (point.x < left) {
            point.x = left;
        } else if (point.x > right) {
            point.x = right;
        }

        float bottom = bounds.orig.y + camera.viewportHeight / 2;
        float top =  bounds.orig.y + bounds.dims.y - camera.viewportHeight / 2;

        // The same midpoint collapse applies vertically when the viewport is taller than the
        // bounds.
        bottom = bottom > top ? (bottom + top) / 2 : bottom;
        top = bottom > top ? bottom : top;

        if (point.y < bottom) {
            point.y = bottom;
        }
        else if (point.y > top) {
            point.y = top;
        }
    }

    void ensureCameraBoundaries() {
        ensureCameraBoundariesOfPoint(cameraPosition);
    }

    public Vector3 project(Vector3 out, IntVector3 position) {
        return project(out, camera, position.x, position.y, position.z);
    }

    public Vector3 project(Vector3 out, int x, int y, int z) {
        return project(out, camera, x, y, z);
    }

    public Vector3 unproject(Vector3 out, float screenX, float screenY, Plane plane) {
        // The pick ray spans the full window, and out receives its intersection with the given
        // plane.
        Ray ray = camera.getPickRay(screenX, screenY, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Intersector.intersectRayPlane(ray, plane, out);
        return out;
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    public void setPositionSnapAlways(boolean snap) {
        this.cameraPositionSnapAlways = snap;
    }

    public static Vector3 project(Vector3 out, OrthographicCamera camera, IntVector3 position) {
        return project(out, camera, position.x, position.y, position.z);
    }

    public static Vector3 project(Vector3 out, OrthographicCamera camera, int x, int y, int z) {
        out.x = x;
        // Height is folded into y, so position (3, 4, 2) projects like world point (3, 6).
        out.y = y + z;
        out.z = 0.0f;
        // The viewport is the whole window, so the result is in window pixels with libGDX's
        // bottom-left origin.
        camera.project(out, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        return out;
    }
}
