/*
 * Lets the user paint strokes onto the current stencil with the selected brush and colour, with
 * each finished stroke recorded as an undoable action. A press starts a PencilStroke holding a
 * copy of the current colour, drags add points joined from the last one, and release adds the
 * final point and submits it. While drawing, render stamps the brush at every recorded point as a
 * preview. Keys 8, 9 and 0 change the shared brush colour to one of three stencil colours.
 * Registering as a mode listener lets the mode refresh the pointer position when Pencil is
 * entered.
 */
package com.alrovel.pulp.editor.stencil.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.editor.stencil.draw.PencilStroke;
import com.alrovel.pulp.editor.stencil.undo.PencilStrokeAction;
import com.alrovel.pulp.game.generator.StencilColor;

public class PencilMode extends StencilEditorMode implements StencilEditorModeListener {

    /**
     * True from a press that starts a stroke until its release; it gates the preview and point
     * collection.
     */
    private boolean drawing = false;
    /**
     * Set to null only when submitStroke records it; a stroke left unrecorded is replaced at the
     * next press.
     */
    private PencilStroke currentStroke;

    public PencilMode () {
        StencilEditorModes.addListener(this);
    }

    private void submitStroke() {
        if (currentStroke != null) {
            if (currentStroke.points.size > 0) {
                // Only strokes whose bounds overlap the canvas are applied and recorded; any other
                // stroke is dropped without an undo entry.
                if (StencilEditor.drawing.canvasBounds.overlaps(currentStroke.getBounds())) {
                    PencilStrokeAction action = new PencilStrokeAction(currentStroke);
                    // redo applies the stroke at once, before the same action goes onto the undo
                    // manager.
                    action.redo();
                    StencilEditor.undoManager.pushAction(action);
                    currentStroke = null;
                }
            }
        }
    }

    // render using editor-view's batch

    @Override
    public void render(Batch batch, ShapeRenderer shapeRenderer) {
        // The preview uses the stroke's own colour, so a colour change mid-stroke does not alter
        // it.
        if (drawing) {
            batch.setColor(currentStroke.brushColor);
            for (int i=0; i<currentStroke.points.size; i++) {
                IntVector2 pt = currentStroke.points.get(i);
                // Each point is stamped centred, e.g. a 16x16 brush at (100, 50) is drawn from
                // (92, 42).
                batch.draw(currentStroke.brush, pt.x - currentStroke.brush.getRegionWidth()/2, pt.y - currentStroke.brush.getRegionHeight()/2);
            }
        }
        batch.end();

        if (StencilEditor.brush != null) {
            batch.begin();
            batch.setColor(StencilEditor.brushColor);
            batch.draw(StencilEditor.brush, pointerScenePosition.x - StencilEditor.brush.getRegionWidth()/2, pointerScenePosition.y - StencilEditor.brush.getRegionHeight()/2);
            batch.end();
        }

        // The batch is begun again because render is entered and left with it begun.
        batch.begin();
    }

    @Override
    public boolean renderSlots() {
        return true;
    }

    @Override
    public boolean renderStencilShape() {
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        super.touchDragged(screenX, screenY, pointer);
        if (drawing) {
            // add point
            IntVector2 lastPt = currentStroke.points.peek();
            currentStroke.interpolatePointAdd(lastPt, new IntVector2(pointerScenePosition.x, pointerScenePosition.y));
        }
        return true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        super.touchDown(screenX, screenY, pointer, button);
        if (!drawing) {
            if (StencilEditor.brush != null) {
                // No stroke starts while SPACE is held or when no brush is selected.
                if (!Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
                    drawing = true;
                    currentStroke = new PencilStroke();
                    currentStroke.brush = StencilEditor.brush;
                    // The colour is copied because keyDown changes StencilEditor.brushColor in
                    // place.
                    currentStroke.brushColor = new Color(StencilEditor.brushColor);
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
    public boolean keyDown(int keycode) {
        // Each number key overwrites the shared colour in place, and the key is always passed on
        // to the superclass as well.
        if (keycode == Keys.NUM_8) {
            StencilEditor.brushColor.set(StencilColor.Open.getStencilColor());
        }
        else if (keycode == Keys.NUM_9) {
            StencilEditor.brushColor.set(StencilColor.Void.getStencilColor());
        }
        else if (keycode == Keys.NUM_0) {
            StencilEditor.brushColor.set(StencilColor.Blocked.getStencilColor());
        }
        return super.keyDown(keycode);
    }

    @Override
    public void onEditModeEntered(StencilEditorModes editMode, StencilEditorModes previousMode) {
        if (editMode == StencilEditorModes.Pencil) {
            // make sure cursor is in a valid place, to render the brush
            super.mouseMoved(Gdx.input.getX(), Gdx.input.getY());
        }
    }
}
