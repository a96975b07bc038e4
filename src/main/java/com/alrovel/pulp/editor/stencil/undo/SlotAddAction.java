/*
 * Undoable addition of one slot to the current stencil's slot manager. Undo removes the slot, and
 * redo adds the same instance back.
 */
package com.alrovel.pulp.editor.stencil.undo;

import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.tow.editor.undo.UndoAction;

public class SlotAddAction extends UndoAction {

    private Slot slot;
    private int groupIndex;

    public SlotAddAction(int groupIndex, Slot slot) {
        this.slot = slot;
        this.groupIndex = groupIndex;
    }

    @Override
    public void undo() {
        StencilEditor.currentStencil.getSlotManager().removeSlot(slot);
    }

    @Override
    public void redo() {
        // Redo adds back the very Slot object held here, not a copy.
        StencilEditor.currentStencil.getSlotManager().addSlot(slot);
    }

    @Override
    public String getDescription() {
        return "Slot Add";
    }
}
