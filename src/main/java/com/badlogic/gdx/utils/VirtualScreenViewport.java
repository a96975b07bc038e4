package com.badlogic.gdx.utils;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * A ScreenViewport for a stage drawn into an off-screen render target, the "virtual screen" of the
 * viewport's screen size. apply() only sets up the camera: the render target sets the GL viewport
 * when it is bound. Screen coordinates are those of the virtual screen (y down from its top, height
 * the viewport's screen height), not of the window.
 */
public class VirtualScreenViewport extends ScreenViewport {

    private final Vector3 tmp = new Vector3();

    @Override
    public void apply(boolean centerCamera) {
        Camera camera = getCamera();
        camera.viewportWidth = getWorldWidth();
        camera.viewportHeight = getWorldHeight();
        if (centerCamera) {
            camera.position.set(getWorldWidth() / 2, getWorldHeight() / 2, 0);
        }
        camera.update();
    }

    @Override
    public Vector2 unproject(Vector2 screenCoords) {
        float x = screenCoords.x - getScreenX();
        float y = getScreenHeight() - screenCoords.y - getScreenY();
        tmp.set(2 * x / getScreenWidth() - 1, 2 * y / getScreenHeight() - 1, 1);
        tmp.prj(getCamera().invProjectionView);
        return screenCoords.set(tmp.x, tmp.y);
    }
}
