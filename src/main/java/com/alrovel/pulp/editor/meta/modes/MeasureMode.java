/*
 * Shows the distance between two pixels while left Shift is held. The constructor registers the
 * instance as a mode listener, so entering Measure anchors the start at the current pointer pixel.
 * Each mouse move then reports the distance to the UI's asset info and moves the end point.
 * Releasing left Shift returns to None, and render draws both crosses and the connecting line only
 * while left Shift is down.
 */
package com.alrovel.pulp.editor.meta.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.pulp.editor.meta.MetaDataEditor;

public class MeasureMode extends MetaDataEditorMode implements MetaDataEditorModeListener {

    private IntVector2 measureBegin = new IntVector2();
    private IntVector2 currentMousePosition = new IntVector2();

    public MeasureMode() {
        // This runs while the Measure enum constant is being built, so the listener is in place
        // before any switchTo call.
        MetaDataEditorModes.addListener(this);
    }

    @Override
    public void onEditModeEntered(MetaDataEditorModes editMode, MetaDataEditorModes previousMode) {
        // Listeners are called on every switch, so the anchor is reset only when Measure is the
        // mode being entered.
        if( editMode == MetaDataEditorModes.Measure ) {
            // switchTo sets the current mode before notifying listeners, so current() here is
            // already this instance. Its shared result vector is copied into both fields at once.
            IntVector3 mousePosition = MetaDataEditorModes.current().unprojectScreenXY(Gdx.input.getX(), Gdx.input.getY());
            measureBegin.set(mousePosition);
            currentMousePosition.set(mousePosition);
        }
    }

    @Override
    public void render(Batch batch, ShapeRenderer shapeRenderer) {
        // Checked each frame, so nothing is drawn as soon as left Shift is no longer down, even
        // before keyUp switches modes.
        if( Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) ) {
            shapeRenderer.setProjectionMatrix(MetaDataEditor.camera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(Color.RED);
            renderPointCross(shapeRenderer, measureBegin);
            renderPointCross(shapeRenderer, currentMousePosition);

            shapeRenderer.line(measureBegin.x + 0.5f, measureBegin.y + 0.5f,
                    currentMousePosition.x + 0.5f, currentMousePosition.y + 0.5f);
            shapeRenderer.end();
        }
    }

    private void renderPointCross(ShapeRenderer shapeRenderer, IntVector2 position) {
        shapeRenderer.rect(position.x, position.y, 1,1);
        shapeRenderer.line(position.x-1 + 0.5f, position.y + 0.5f, position.x+1 + 0.5f, position.y + 0.5f );
        shapeRenderer.line(position.x + 0.5f, position.y-1+ 0.5f, position.x + 0.5f, position.y+1+ 0.5f );
    }

    @Override
    public boolean keyUp(int keycode) {
        if( keycode == Input.Keys.SHIFT_LEFT ) {
            MetaDataEditorModes.switchTo(MetaDataEditorModes.None);
        }
        return super.keyUp(keycode);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        IntVector3 mousePosition = MetaDataEditorModes.current().unprojectScreenXY(screenX, screenY);
        // dst holds the absolute per-axis differences. For example, begin (2,3) and mouse (5,7)
        // give (3,4); the value reported is dst.length() plus one.
        IntVector2 dst = new IntVector2(Math.abs(measureBegin.x-mousePosition.x),Math.abs(measureBegin.y-mousePosition.y));
        MetaDataEditor.ui.getAssetInfo().setMouseDistance(dst.length()+1);
        currentMousePosition.set(mousePosition);
        return super.mouseMoved(screenX, screenY);
    }
}
