/*
 * Undoable move of a set of slots. For each slot, the constructor pairs the caller's pre-move
 * origin with the slot's current size as the old shape, and keeps its current origin as the new
 * point. Undo restores the whole old rectangle, while redo resets only the origin.
 */
package com.alrovel.pulp.editor.stencil.undo;

import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.tow.editor.undo.UndoAction;

public class SlotsMoveAction extends UndoAction {

    private Array<Slot> slots;
    private Array<IntRectangle> oldShapes;
    private Array<IntVector2> newPoints;

    /**
     * The slots are read after the move. oldPoints must line up with slots by index and hold at
     * least slots.size entries.
     */
    public SlotsMoveAction(Array<Slot> slots, Array<IntVector2> oldPoints) {
        // The slots are copied into a fresh Array, so later changes to the caller's array do not
        // alter which slots this action touches.
        this.slots = new Array<Slot>(slots);
        oldShapes = new Array<IntRectangle>();
        newPoints = new Array<IntVector2>();
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            newPoints.add(new IntVector2(slot.bounds.orig));
            oldShapes.add(new IntRectangle(oldPoints.get(i), slot.bounds.dims));
        }
    }

    @Override
    public void undo() {
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            slot.bounds.set(oldShapes.get(i));
        }
    }

    @Override
    public void redo() {
        for (int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            slot.bounds.orig.set(newPoints.get(i));
        }
    }

    @Override
    public String getDescription() {
        return "Slots Move";
    }
}
