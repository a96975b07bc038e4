/*
 * Keeps slot groups in a serialized list plus two derived lookups: a map from group index to group
 * and a list of used indices. addSlotGroup, addSlotGroupAtContainedIndex and removeSlotGroup
 * update all three together, while prepare rebuilds the lookups from the list and has to run after
 * loading, since onJsonRead does nothing.
 */
package com.alrovel.pulp.game.generator.slot;

import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

@JsonSerializable
public class SlotGroupManager implements AnnotatedJsonObject {
    private IntMap<SlotGroup> slotGroups = new IntMap<>();
    private IntArray usedIndices = new IntArray();
    /**
     * Reused as the result of getSlotGroupsBySlotFunction, so each call overwrites the array an
     * earlier caller received.
     */
    private Array<SlotGroup> tmpArray = new Array<>();

    @JsonSerialize(name = "slot-groups-new", array = @JsonArray(SlotGroup.class))
    private Array<SlotGroup> slotGroupsArray = new Array<>(0);


    public SlotGroupManager() {

    }

    public SlotGroup getSlotGroupByIndex(int index) {
        // Returns null for an index with no group, including any index before prepare or an add
        // has filled the map.
        return this.slotGroups.get(index);
    }

    /**
     * Returns the first match in list order, or null.
     */
    public SlotGroup getComparableSlotGroup(SlotGroup slotGroup) {
        for(int i = 0; i < slotGroupsArray.size; i++) {
            SlotGroup group = slotGroupsArray.get(i);
            if(group.isComparable(slotGroup))
                return group;
        }
        return null;
    }

    public Array<SlotGroup> getSlotGroupsBySlotFunction(SlotFunction function) {
        tmpArray.clear();
        for(int i = 0; i < slotGroupsArray.size; i++) {
            SlotGroup group = slotGroupsArray.get(i);
            if(group.slotFunction == function)
                tmpArray.add(group);
        }
        return tmpArray;
    }

    /**
     * With two groups sharing an index, the map keeps the later one while usedIndices lists the
     * index twice.
     */
    public void prepare() {
        slotGroups.clear();
        usedIndices.clear();
        for(int i = 0; i < slotGroupsArray.size; i++) {
            SlotGroup group = slotGroupsArray.get(i);
            slotGroups.put(group.groupIndex, group);
            usedIndices.add(group.groupIndex);
        }
    }

    public void addSlotGroup(SlotGroup slotGroup) {
        // Replaces any index the group already had with the lowest free one.
        int index = getNextAvailabelIndex();
        slotGroup.groupIndex = index;
        addSlotGroupAtContainedIndex(slotGroup);
    }

    /**
     * Takes the group's own index as given; an index already in use replaces the map entry, but
     * both groups stay in the list.
     */
    public void addSlotGroupAtContainedIndex(SlotGroup slotGroup) {
        this.slotGroups.put(slotGroup.groupIndex, slotGroup);
        this.usedIndices.add(slotGroup.groupIndex);
        this.slotGroupsArray.add(slotGroup);
    }

    public void removeSlotGroup(SlotGroup slotGroup) {
        if (this.slotGroups.containsKey(slotGroup.groupIndex)) {
            this.slotGroups.remove(slotGroup.groupIndex);
            this.usedIndices.removeValue(slotGroup.groupIndex);
            this.slotGroupsArray.removeValue(slotGroup, true);
        }
    }


    // Gets the lowest unused group index
    private int getNextAvailabelIndex() {
        // Example: with 0, 1 and 3 used, counter checks 0 and 1, finds 2 free and returns it.
        int nextIndex = -1;
        int counter = 0;
        while (nextIndex == -1) {
            if (!usedIndices.contains(counter)) {
                nextIndex = counter;
                break;
            }
            counter++;
        }
        return nextIndex;
    }

    public Array<SlotGroup> getSlotGroups() {
        return slotGroupsArray;
    }

    /**
     * The target is not cleared first; copies keep their indices, and prepare then rebuilds the
     * target's lookups from its whole list.
     */
    public void copyTo(SlotGroupManager slotGroupManager) {
        for(int i = 0; i < this.slotGroupsArray.size; i++) {
            SlotGroup slotGroup = this.slotGroupsArray.get(i);
            SlotGroup copy = new SlotGroup();
            copy.set(slotGroup);
            slotGroupManager.addSlotGroupAtContainedIndex(copy);
        }
        slotGroupManager.prepare();
    }

    @Override
    public void onJsonWrite() {

    }

    @Override
    public void onJsonRead() {

    }
}
