/*
 * Undoable eraser stroke on the stencil canvas. The constructor copies the canvas pixels under the
 * stroke's bounds into a pixmap, so it must run before the erase is applied. Undo pastes that copy
 * back at the bounds' origin. Redo renders the stroke into the mask texture, erases the canvas
 * wherever the mask is set, and then clears the mask.
 */
package com.alrovel.pulp.editor.stencil.undo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.editor.stencil.draw.PencilStroke;
import com.alrovel.tow.editor.undo.UndoAction;

public class EraseStrokeAction extends UndoAction {
    private Pixmap backupBuffer;
    private PencilStroke pencilStroke;

    public EraseStrokeAction(PencilStroke pencilStroke) {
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
        StencilEditor.drawing.renderPencilStrokeToTexture(pencilStroke, StencilEditor.currentStencil.getMaskTexture());
        StencilEditor.drawing.eraseRenderMaskToTexture(StencilEditor.currentStencil.getMaskTexture(),StencilEditor.currentStencil.getCanvasTexture(),StencilEditor.currentStencil.getCanvasTextureRegion());
        // Clearing the mask after the erase leaves it empty for the next stroke that uses it.
        StencilEditor.drawing.clearTexture(StencilEditor.currentStencil.getMaskTexture(), Color.CLEAR);
        // After the pixels change, the stencil's drawing area is refreshed from the canvas, as
        // undo also does.
        StencilEditor.currentStencil.setDrawingArea(StencilEditor.drawing.getCanvasDrawArea());
    }

    @Override
    public String getDescription() {
        return "Erase Stroke";
    }
}
