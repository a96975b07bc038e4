/*
 * Undoable move of one slot into another group. The constructor records the slot's current group
 * index as the old value. Undo and redo each apply one of the two indices to the slot in the
 * current stencil.
 */
package com.alrovel.pulp.editor.stencil.undo;

import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotManager;
import com.alrovel.tow.editor.undo.UndoAction;

public class ChangeSlotGroupAction extends UndoAction {

    private Slot slot;
    private int oldGroupIndex;
    private int newGroupIndex;

    public ChangeSlotGroupAction(Slot slot, int newGroupIndex) {
        this.slot = slot;
        this.newGroupIndex = newGroupIndex;
        // This is captured here, so the action has to be created before slot.groupIndex is
        // reassigned, or the old and new indices would match.
        this.oldGroupIndex = slot.groupIndex;
    }

    @Override
    public void undo() {
        SlotManager slotManager = StencilEditor.currentStencil.getSlotManager();
        // The slot leaves the manager before its group index and group object change, and rejoins
        // only after both are set.
        slotManager.removeSlot(slot);
        slot.groupIndex = oldGroupIndex;
        slot.slotGroup = StencilEditor.currentStencil.getSlotGroupManager().getSlotGroupByIndex(oldGroupIndex);
        slotManager.addSlot(slot);
    }

    @Override
    public void redo() {
        SlotManager slotManager = StencilEditor.currentStencil.getSlotManager();
        slotManager.removeSlot(slot);
        slot.groupIndex = newGroupIndex;
        slot.slotGroup = StencilEditor.currentStencil.getSlotGroupManager().getSlotGroupByIndex(newGroupIndex);
        slotManager.addSlot(slot);
    }

    @Override
    public String getDescription() {
        return "Change Slot Group";
    }
}
