/*
 * Base for the editor modes: an InputAdapter whose subclasses supply render and override input
 * callbacks, falling back here for camera control. unprojectScreenXY turns screen coordinates into
 * floored scene pixel coordinates through the shared editor camera. Dragging with Space and the
 * left button pans, and scrolling halves or doubles the zoom.
 */
package com.alrovel.pulp.editor.meta.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.pulp.editor.meta.MetaDataEditor;

public abstract class MetaDataEditorMode extends InputAdapter {

    /**
     * One result vector reused per instance; callers must copy it before the next
     * unprojectScreenXY call overwrites it.
     */
    private IntVector3 pointerScenePosition = new IntVector3();
    private Vector3 pointerScenePositionF = new Vector3();

    public MetaDataEditorMode() { }

    public abstract void render(Batch batch, ShapeRenderer shapeRenderer);

    public IntVector3 unprojectScreenXY(int screenX, int screenY) {
        pointerScenePositionF.set(screenX, screenY, 0);
        MetaDataEditor.camera.unproject(pointerScenePositionF);
        // floor rather than an int cast, so -0.5 maps to pixel -1 instead of merging with pixel 0.
        pointerScenePosition.set(MathUtils.floor(pointerScenePositionF.x), MathUtils.floor(pointerScenePositionF.y),
                MathUtils.floor(pointerScenePositionF.z));
        return pointerScenePosition;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if(Gdx.input.isKeyPressed(Input.Keys.SPACE) && Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            // Multiplying by zoom turns screen pixels into world units. The y sign is flipped
            // because screen y grows downward while camera y grows upward.
            MetaDataEditor.camera.position.x -= Gdx.input.getDeltaX() * MetaDataEditor.camera.zoom;
            MetaDataEditor.camera.position.y += Gdx.input.getDeltaY() * MetaDataEditor.camera.zoom;
            MetaDataEditor.camera.update();
            return true;
        }
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean scrolled(float amountX, float amount) {
        // Negative amounts halve the zoom and positive amounts double it, e.g. 1 becomes 0.5 or 2;
        // zero leaves it unchanged.
        if( amount < 0 ) {
            MetaDataEditor.camera.zoom /= 2f;
            MetaDataEditor.camera.update();
        }
        if( amount > 0 ) {
            MetaDataEditor.camera.zoom *= 2f;
            MetaDataEditor.camera.update();
        }
        return super.scrolled(amountX, amount);
    }
}
