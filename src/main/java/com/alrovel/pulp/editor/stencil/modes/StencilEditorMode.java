/*
 * Turns mouse input into scene coordinates and camera moves for the stencil editor, and leaves
 * drawing to each concrete mode. Each pointer event goes through unprojectScreenXY, which stores
 * both the raw screen position and the floored scene cell that subclasses read from
 * pointerScenePosition. Space plus left-drag pans the shared StencilEditor.camera, and the scroll
 * wheel zooms it by powers of two.
 */
package com.alrovel.pulp.editor.stencil.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.pulp.editor.stencil.StencilEditor;

public abstract class StencilEditorMode extends InputAdapter {
    /**
     * Integer scene cell under the pointer, rewritten on every move or drag; the method returns
     * this same instance, so callers must copy it to keep a value.
     */
    protected IntVector2 pointerScenePosition = new IntVector2();
    private Vector3 pointerScenePositionF = new Vector3();
    /**
     * Screen position of the previous event, used as the origin of the next pan delta.
     */
    private IntVector2 lastScreenPosition = new IntVector2();
    private IntVector2 tmp = new IntVector2();

    public abstract boolean renderStencilShape();
    public abstract boolean renderSlots();

    public abstract void render(Batch batch, ShapeRenderer shapeRenderer);

    /**
     * Floors rather than truncates, so a scene x of -0.3 maps to cell -1 instead of 0.
     */
    public IntVector2 unprojectScreenXY(int screenX, int screenY) {
        lastScreenPosition.set(screenX, screenY);
        pointerScenePositionF.set(screenX, screenY, 0);
        StencilEditor.camera.unproject(pointerScenePositionF);
        pointerScenePosition.set(
                MathUtils.floor(pointerScenePositionF.x),
                MathUtils.floor(pointerScenePositionF.y));
        return pointerScenePosition;
    }

    public void resetView() {}

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        unprojectScreenXY(screenX, screenY);
        return super.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Pan: the delta is scaled by zoom so content follows the cursor, e.g. a 10 px drag right
        // at zoom 0.5 moves the camera x by -5. Y is added because screen y grows downward.
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE) && Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            tmp.set(screenX,screenY);
            tmp.sub(lastScreenPosition);
            StencilEditor.camera.position.x -= tmp.x * StencilEditor.camera.zoom;
            StencilEditor.camera.position.y += tmp.y * StencilEditor.camera.zoom;
            StencilEditor.camera.update();
            // Updates lastScreenPosition so the next drag delta is measured from here.
            unprojectScreenXY(screenX, screenY);
            return true;
        }
        unprojectScreenXY(screenX, screenY);
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean scrolled(float amountX, float amount) {

        // Zoom halves per scroll step down to 1/32 and doubles up to 4; from 1, five inward steps
        // reach 1/32 and a sixth is clamped.
        if (amount < 0) {
            StencilEditor.camera.zoom /= 2;
            if (StencilEditor.camera.zoom < 1f / 32f) {
                StencilEditor.camera.zoom = 1f/32f;
            }
            StencilEditor.camera.update();
        }
        if (amount > 0) {
            StencilEditor.camera.zoom *= 2;
            if (StencilEditor.camera.zoom > 4) {
                StencilEditor.camera.zoom = 4;
            }
            StencilEditor.camera.update();
        }

        return super.scrolled(amountX, amount);
    }
}
