/*
 * Slot save record for weapons that also carries the current magazine count, so it survives saving
 * and copying.
 */
package com.alrovel.pulp.gameplay.objects.inventory;

import com.badlogic.gdx.json.annotations.JsonSerialize;

public class WeaponSlotSerializeData extends ItemSlotSerializeData {

    @JsonSerialize public int currentMag;

    @Override
    public void copyTo(ItemSlotSerializeData other) {
        super.copyTo(other);
        // Any non-weapon target receives only the base fields.
        if(other instanceof WeaponSlotSerializeData) {
            WeaponSlotSerializeData otherWeaponData = (WeaponSlotSerializeData) other;
            otherWeaponData.currentMag = currentMag;
        }
    }
}
