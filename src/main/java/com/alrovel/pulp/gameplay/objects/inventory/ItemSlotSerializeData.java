/*
 * Save record for one occupied container slot, written under the keys item, slot and amount. It is
 * marked dynamic for serialization, and the weapon and armor records extend it with extra fields.
 */
package com.alrovel.pulp.gameplay.objects.inventory;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable(dynamic = true)
public class ItemSlotSerializeData {
    @JsonSerialize(name = "item")
    public String itemId;
    @JsonSerialize(name = "slot")
    public int slotIndex;
    @JsonSerialize
    public int amount;

    public ItemSlotSerializeData() {}

    public ItemSlotSerializeData(String itemId, int slotIndex, int amount) {
        this.itemId = itemId; this.slotIndex = slotIndex; this.amount = amount;
    }

    public ItemSlotSerializeData(ItemSlotSerializeData other) {
        itemId = other.itemId;
        slotIndex = other.slotIndex;
        amount = other.amount;
    }

    /**
     * Copies only the base fields; the subclasses override this to add theirs when the target has
     * the same subtype.
     */
    public void copyTo(ItemSlotSerializeData other) {
        other.itemId = itemId;
        other.slotIndex = slotIndex;
        other.amount = amount;
    }
}
