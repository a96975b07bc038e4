/*
 * Undoable pencil stroke on the stencil canvas. The constructor snapshots the canvas pixels inside
 * the stroke's bounds. Undo draws that snapshot back at the bounds' origin, and redo renders the
 * stroke straight onto the canvas texture.
 */
package com.alrovel.pulp.editor.stencil.undo;

import com.badlogic.gdx.graphics.Pixmap;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.editor.stencil.draw.PencilStroke;
import com.alrovel.tow.editor.undo.UndoAction;

public class PencilStrokeAction extends UndoAction {
    private Pixmap backupBuffer;
    private PencilStroke pencilStroke;

    public PencilStrokeAction(PencilStroke pencilStroke) {
        // The snapshot reflects the canvas at construction, so the action has to be created before
        // the stroke is drawn.
        backupBuffer = StencilEditor.drawing.getPixmapFromBuffer(StencilEditor.currentStencil.getCanvasTexture(), pencilStroke.getBounds());
        this.pencilStroke = pencilStroke;
    }

    @Override
    public void undo() {
        StencilEditor.currentStencil.getCanvasTexture().draw(backupBuffer, pencilStroke.getBounds().orig.x, pencilStroke.getBounds().orig.y);
        StencilEditor.currentStencil.setDrawingArea(StencilEditor.drawing.getCanvasDrawArea());
    }

    @Override
    public void redo() {
        StencilEditor.drawing.renderPencilStrokeToTexture(pencilStroke, StencilEditor.currentStencil.getCanvasTexture());
        StencilEditor.currentStencil.setDrawingArea(StencilEditor.drawing.getCanvasDrawArea());
    }

    @Override
    public String getDescription() {
        return "Pencil Stroke";
    }
}
