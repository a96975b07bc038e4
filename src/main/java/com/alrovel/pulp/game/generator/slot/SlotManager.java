/*
 * Stores slots twice: a serialized flat list and, per group index, an array that lookups, moves
 * and copies use. prepare fills the per-group arrays from the flat list and resolves each slot's
 * SlotGroup. Connection indices are positions inside a slot's own group array, which copyTo writes
 * and reconnectSlots reads.
 */
package com.alrovel.pulp.game.generator.slot;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

@JsonSerializable
public class SlotManager {
    /**
     * Not serialized; empty after loading until prepare runs.
     */
    private final IntMap<Array<Slot>> slotsByGroup = new IntMap<>(15);
    @JsonSerialize(array = @JsonArray(Slot.class))
    private Array<Slot> slots = new Array<>(0);

    public SlotManager() {

    }

    public void reset() {
        slotsByGroup.clear();
        slots.clear();
    }

    /**
     * Appends without clearing slotsByGroup, so it expects the map to be empty, as after loading
     * or reset. A groupIndex with no matching group leaves the slot's SlotGroup null.
     */
    public void prepare(SlotGroupManager slotGroupManager) {
        for(int i = 0; i < slots.size; i++) {
            Slot slot = slots.get(i);
            addSlot(slot, false);
        }

        Iterables.forEach(slotsByGroup, entry -> {
            for(int i = 0; i < entry.value.size; i++) {
                Slot slot = entry.value.get(i);
                SlotGroup slotGroup = slotGroupManager.getSlotGroupByIndex(slot.groupIndex);
                slot.setSlotGroup(slotGroup);
            }
        });
    }

    public void reconnectSlots() {
        Iterables.forEach(slotsByGroup, entry -> {
            for(int i = 0; i < entry.value.size; i++) {
                Slot slot = entry.value.get(i);
                // Indices are looked up in the slot's own group array, so only links within one
                // group can be restored.
                slot.deserializeConnections(idx -> {
                    return entry.value.get(idx);
                });
            }
        });
    }


    public void addSlot(Slot slot) {
        addSlot(slot, true);
    }

    /* Add a slot to its group's array and optionally to the flat list */
    private void addSlot(Slot slot, boolean addToSlotsFlatList) {
        Array<Slot> slotArray = getSlots(slot.groupIndex);
        slotArray.add(slot);

        if(addToSlotsFlatList)
            this.slots.add(slot);
    }


    // Get slot array by group index, creating it if missing
    public Array<Slot> getSlots(int groupIndex) {
        // Even a plain lookup leaves an empty entry in the map for an unknown index.
        if(!slotsByGroup.containsKey(groupIndex)) {
            Array<Slot> slotArray = new Array<>();
            slotsByGroup.put(groupIndex, slotArray);
            return slotArray;
        } else {
            return slotsByGroup.get(groupIndex);
        }

    }

    public IntMap<Array<Slot>> getSlotMap() {
        return this.slotsByGroup;
    }

    /**
     * Resets the target, then writes each slot's links as indices in its group's array; links to
     * slots of other groups map to -1 and are also dropped from the source slots. Copies are added
     * in the same order, so index i in a source group array names the copy at index i in the
     * target's, which reconnectSlots relies on. Copies still share the source slots' SlotGroup
     * objects.
     */
    public void copyTo(SlotManager slotManager) {
        slotManager.reset();
        Iterables.forEach(slotsByGroup, entry -> {
            for(int i = 0; i < entry.value.size; i++) {
                Slot slot = entry.value.get(i);
                slot.serializeConnections(s -> entry.value.indexOf(s, true));
                Slot copy = new Slot(slot);
                slotManager.addSlot(copy);
            }
        });
        slotManager.reconnectSlots();
    }
    // Remove a slot
    public void removeSlot(Slot slot) {
        // Only list entries go; the slot's links to other slots are left as they are.
        getSlots(slot.groupIndex).removeValue(slot, true);
        if(slots.contains(slot, true))
            slots.removeValue(slot, true);
    }

    /**
     * Drops the group's slots from the flat list and removes the group's array; unknown indices
     * are ignored.
     */
    public void removeSlotArray(int groupIndex) {
        if(slotsByGroup.containsKey(groupIndex)) {
            Array<Slot> slotGroup = slotsByGroup.get(groupIndex);
            for(Slot slot : slotGroup) {
                if(slots.contains(slot, true))
                    slots.removeValue(slot, true);
            }
            slotsByGroup.remove(groupIndex);
        }
    }

    public void getSlotsAt(Array<Slot> addTo, int x, int y, boolean visibleOnly) {
        for(IntMap.Entry<Array<Slot>> entry: slotsByGroup) {
            for(int i = 0; i < entry.value.size; i++) {
                Slot slot = entry.value.get(i);
                // A slot with no SlotGroup counts as hidden, so with visibleOnly set it is
                // skipped.
                if((SlotGroup.isVisible(slot.getSlotGroup()) || !visibleOnly) && slot.bounds.contains(x, y))
                    addTo.add(slot);
            }
        }
    }

    public boolean hasSlotsAt(int x, int y, SlotFunction function) {
        for(IntMap.Entry<Array<Slot>> entry: slotsByGroup) {
            for(int i = 0; i < entry.value.size; i++) {
                Slot slot = entry.value.get(i);
                // Any slot whose bounds contain the point must have a non-null SlotGroup, as set
                // by prepare.
                if(slot.bounds.contains(x,y) && slot.getSlotGroup().slotFunction == function)
                    return true;
            }
        }
        return false;
    }

    public void getSlotsContainedIn(Array<Slot> addTo, IntRectangle rect, boolean onlyVisible) {
        for(IntMap.Entry<Array<Slot>> entry: slotsByGroup) {
            for(int i = 0; i < entry.value.size; i++) {
                Slot slot = entry.value.get(i);
                if((SlotGroup.isVisible(slot.getSlotGroup()) || !onlyVisible) &&rect.contains(slot.bounds))
                    addTo.add(slot);
            }
        }
    }

    /**
     * Moves only slots in the per-group arrays, so before prepare nothing moves.
     */
    public void translate(IntVector2 translateBy) {
        Iterables.forEach(slotsByGroup, entry -> {
            for(int i = 0; i < entry.value.size; i++) {
                Slot slot = entry.value.get(i);
                slot.translatePosition(translateBy);
            }
        });
    }

}
