/*
 * Lets the user erase parts of the current stencil by dragging a brush, with each finished stroke
 * recorded as an undoable action. A press starts a white PencilStroke at the pointer, drags add
 * points joined from the last one, and release adds the final point and submits the stroke. The
 * shared drawing flag links the input handlers to render. While it is set, each frame draws the
 * whole stroke into the stencil's mask texture and then draws the canvas through the "eraseRender"
 * shader with that mask. Registering as a mode listener lets the mode refresh the pointer position
 * when Eraser is entered.
 */
package com.alrovel.pulp.editor.stencil.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.editor.stencil.draw.PencilStroke;
import com.alrovel.pulp.editor.stencil.undo.EraseStrokeAction;
import com.alrovel.pulp.graphics.Graphics;

public class EraserMode extends StencilEditorMode implements StencilEditorModeListener {

    /**
     * True from a press that starts a stroke until the matching release; it gates dragging, the
     * erase preview in render and renderStencilShape.
     */
    private boolean drawing = false;
    /**
     * Built while drawing and set to null once submitted; touchDown always gives it one point
     * before any drag reads it.
     */
    private PencilStroke currentStroke;

    public EraserMode() {
        // Registration is what makes onEditModeEntered get called for this instance.
        StencilEditorModes.addListener(this);
    }

    /**
     * Null or empty strokes are ignored; otherwise redo applies the erase immediately and the same
     * action is then pushed onto the undo manager.
     */
    private void submitStroke() {
        if (currentStroke != null) {
            if (currentStroke.points.size > 0) {
                EraseStrokeAction action = new EraseStrokeAction(currentStroke);
                action.redo();
                StencilEditor.undoManager.pushAction(action);
                currentStroke = null;
            }
        }
    }

    /**
     * Called on every frame while drawing, so the full stroke so far is rendered again each time,
     * not only its newest points.
     */
    private void renderToMask() {
        StencilEditor.drawing.renderPencilStrokeToTexture(currentStroke, StencilEditor.currentStencil.getMaskTexture());
    }

    // render using editor-view's batch

    @Override
    public void render(Batch batch, ShapeRenderer shapeRenderer) {
        if (drawing) {
            // The editor batch is ended before the mask is drawn and begun again afterwards for
            // the canvas draw.
            batch.end();
            // render the current stroke into the mask texture
            renderToMask();
            // draw the canvas through the erase shader, using the mask on texture unit 1
            batch.begin();
            Texture maskTex = StencilEditor.currentStencil.getMaskTexture();
            ShaderProgram eraseShader =  Graphics.shaderPrograms.get("eraseRender").getProgram(0);
            batch.setShader(eraseShader);
            batch.setColor(Color.WHITE);
            // Unit 1 here must match the unit the mask is bound to two lines below.
            eraseShader.setUniformi("u_mask", 1);
            batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            maskTex.bind(1);
            // Unit 0 is made active again so the batch binds the canvas texture there; without
            // this the canvas would take unit 1 in place of the mask.
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
            batch.draw(StencilEditor.currentStencil.getCanvasTextureRegion(), 0, 0);

            // The editor shader and normal alpha blending are restored so later draws in the
            // editor view are unaffected.
            batch.setShader(Graphics.shaderPrograms.get("editorBatch").getProgram(0));
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        batch.end();

        if (StencilEditor.brush != null) {
            batch.begin();
            batch.setColor(Color.RED);
            // The brush is centred on the pointer by subtracting half its size, e.g. a 16x16 brush
            // at (100, 50) is drawn from (92, 42).
            batch.draw(StencilEditor.brush, pointerScenePosition.x - StencilEditor.brush.getRegionWidth()/2, pointerScenePosition.y - StencilEditor.brush.getRegionHeight()/2);
            batch.end();
        }

        // Render is entered with the batch begun, and it is left begun for the caller.
        batch.begin();
    }

    @Override
    public boolean renderSlots() {
        return true;
    }

    @Override
    public boolean renderStencilShape() {
        // The stencil shape is hidden only while a stroke is in progress.
        return !drawing;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        super.touchDragged(screenX, screenY, pointer);
        if (drawing) {
            // add point
            IntVector2 lastPt = currentStroke.points.peek();
            // peek returns the most recent point, which always exists because touchDown added the
            // first one.
            currentStroke.interpolatePointAdd(lastPt, new IntVector2(pointerScenePosition.x, pointerScenePosition.y));
        }
        return true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        super.touchDown(screenX, screenY, pointer, button);
        if (!drawing) {
            if (StencilEditor.brush != null) {
                // A stroke starts only with a brush selected and SPACE not held.
                if (!Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
                    drawing = true;
                    currentStroke = new PencilStroke();
                    currentStroke.brush = StencilEditor.brush;
                    currentStroke.brushColor.set(Color.WHITE);
                    currentStroke.points.add(new IntVector2(pointerScenePosition.x, pointerScenePosition.y));
                }
            }
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        super.touchUp(screenX, screenY, pointer, button);
        if (drawing) {
            drawing = false;
            // add point
            currentStroke.points.add(new IntVector2(pointerScenePosition.x, pointerScenePosition.y));
            submitStroke();
        }
        return true;
    }

    @Override
    public void onEditModeEntered(StencilEditorModes editMode, StencilEditorModes previousMode) {
        if (editMode == StencilEditorModes.Eraser) {
            // make sure cursor is in a valid place, to render the brush
            super.mouseMoved(Gdx.input.getX(), Gdx.input.getY());
        }
    }
}
