/*
 * Undoable removal of one or more slots from the current stencil. The slots are copied into the
 * action's own Array. Redo disconnects each slot and removes it from the slot manager, and undo
 * adds each one back.
 */
package com.alrovel.pulp.editor.stencil.undo;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.tow.editor.undo.UndoAction;

public class SlotsRemoveAction extends UndoAction {
    private Array<Slot> slots;

    public SlotsRemoveAction(Slot... slots) {
        this.slots = new Array<Slot>(slots);
    }

    public SlotsRemoveAction(Array<Slot> slots) {
        this.slots = new Array<Slot>(slots);
    }

    @Override
    public void undo() {
        for (Slot slot : slots) {
            StencilEditor.currentStencil.getSlotManager().addSlot(slot);
        }
    }

    @Override
    public void redo() {
        for (Slot slot : slots) {
            // Connections are dropped before removal. Undo only re-adds the slots and does not
            // restore those connections.
            slot.disconnectAll();
            StencilEditor.currentStencil.getSlotManager().removeSlot(slot);
        }
    }

    @Override
    public String getDescription() {
        return "Slots Remove";
    }
}
