/*
 * Save record for an armor slot that adds the armor's current amount to the base item, slot and
 * amount fields.
 */
package com.alrovel.pulp.gameplay.objects.inventory;

import com.badlogic.gdx.json.annotations.JsonSerialize;

public class ArmorSlotSerializeData extends ItemSlotSerializeData {

    @JsonSerialize public int currentArmor;

    @Override
    public void copyTo(ItemSlotSerializeData other) {
        super.copyTo(other);
        // Only an armor record receives the armor value; any other target gets just the base
        // fields.
        if(other instanceof ArmorSlotSerializeData) {
            ArmorSlotSerializeData otherArmorData = (ArmorSlotSerializeData) other;
            otherArmorData.currentArmor = currentArmor;
        }
    }
}
