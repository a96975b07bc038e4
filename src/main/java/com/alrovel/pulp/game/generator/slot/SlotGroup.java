/*
 * Settings shared by the slots of one group, edited through property dialogs and stored as JSON.
 * isComparable tests only module groups, slot function and spawn chance, while set copies every
 * field into this instance.
 */
package com.alrovel.pulp.game.generator.slot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;

@ObjectPropertyDialog(name = "Slot Group")
@JsonSerializable
public class SlotGroup {

    @ObjectProperty(label = "Group Color")
    @JsonSerialize
    public Color groupColor = new Color(Color.RED);

    @JsonSerialize
    public int groupIndex = 0;

    @ObjectProperty(label = "Group Name")
    @JsonSerialize
    public String name = "New Slot Group";

    @ObjectProperty(label = "Visible")
    @JsonSerialize
    public boolean visible = true;

    @JsonSerialize(array = @JsonArray(String.class))
    public Array<String> moduleGroups = new Array<>();

    @ObjectProperty(label = "Spawn Chance")
    @JsonSerialize
    public float spawnChance = 1.0f;

    @ObjectProperty(label = "Slot Function")
    @JsonSerialize
    public SlotFunction slotFunction = SlotFunction.Standard;

    /**
     * Not serialized; starts as true.
     */
    public boolean deletable = true;

    public SlotGroup() {}

    /**
     * Module groups are compared element by element in order, and spawn chance by exact float
     * equality, so 0.5 and 0.50001 differ.
     */
    public boolean isComparable(SlotGroup otherSlotGroup) {
        if(!otherSlotGroup.moduleGroups.equals(moduleGroups))
            return false;
        if(otherSlotGroup.slotFunction != slotFunction)
            return false;
        if(otherSlotGroup.spawnChance != spawnChance)
            return false;
        return true;
    }

    /**
     * Copies the color values and module group contents rather than sharing the other group's
     * objects.
     */
    public void set(SlotGroup group) {
        groupColor.set(group.groupColor);
        groupIndex = group.groupIndex;
        name = group.name;
        visible = group.visible;
        moduleGroups.clear();
        moduleGroups.addAll(group.moduleGroups);
        deletable = group.deletable;
        slotFunction = group.slotFunction;
        spawnChance = group.spawnChance;
    }

    public static boolean isVisible(SlotGroup group) {
        return group != null && group.visible;
    }
}
