/*
 * Holds a fixed number of item slots, all created up front with one ownership kind, and moves
 * items in and out of them. addItem first tops up a stack with the same id that has room, then
 * falls back to the first empty slot. canTakeItem runs the same two lookups without changing
 * anything. writeItems turns every occupied slot into a save record, picking the weapon or armor
 * subtype so per-item state goes with it. setToItems reverses this by cloning each item by id
 * through the simulation query and placing it at the recorded slot index.
 */
package com.alrovel.pulp.gameplay.objects.inventory;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ItemContainer {

    private Array<ItemSlot> slots;

    public static enum ItemContainerStatus {
        Success,
        Failure,
        Full;
    }

    public static enum ItemContainerType {
        Take,
        Put,
        TakeAndPut,
        Static
    }

    /**
     * The constructor always overwrites this default with its own argument.
     */
    private ItemContainerType type = ItemContainerType.TakeAndPut;

    /**
     * The slot count is fixed at capacity, and no method here adds or removes slots, so indices
     * written by writeItems match setToItems on a container of the same capacity.
     */
    public ItemContainer(int capacity, ItemContainerType type, ItemSlot.ItemSlotOwnership ownershipType) {
        slots = new Array<>(capacity);
        this.type = type;
        for(int i = 0; i < capacity; i++) {
            ItemSlot slot = new ItemSlot();
            slot.setOwnership(ownershipType);
            slots.add(slot);
        }
    }

    public ItemContainerType getType() {
        return type;
    }

    public void setType(ItemContainerType type) {
        this.type = type;
    }

    /**
     * Each record yields a fresh clone, so restored magazine or armor values land on that clone
     * only. Records whose slot index is at or past the slot count are ignored by setSlot. Slots
     * missing from the list keep what they held, since nothing is cleared first.
     */
    public void setToItems(Array<ItemSlotSerializeData> items) {
        for(ItemSlotSerializeData itemData : items) {
            Item item = Queries.simulation.getItemCloneById(itemData.itemId);
            setSlot(itemData.slotIndex, item, itemData.amount);
            // Subtype state is applied after setSlot, so an equip callback fired inside setItem
            // sees the item before currentMag or currentArmorAmount is restored.
            if(item.itemType == Item.ItemType.Weapon) {
                if(itemData instanceof WeaponSlotSerializeData) {
                    WeaponSlotSerializeData weaponData = (WeaponSlotSerializeData) itemData;
                    ((Weapon) item).currentMag = weaponData.currentMag;
                }
            }
            else if(item.itemType == Item.ItemType.Armor) {
                if(itemData instanceof ArmorSlotSerializeData) {
                    ArmorSlotSerializeData armorData = (ArmorSlotSerializeData) itemData;
                    ((Armor) item).currentArmorAmount = armorData.currentArmor;
                }
            }
        }
    }

    /**
     * The target list is cleared and refilled, so one array can be reused. Empty slots produce no
     * record; with three slots where only index 2 holds a stack of 5, a single record with slot 2
     * and amount 5 is added.
     */
    public void writeItems(Array<ItemSlotSerializeData> items) {
        items.clear();
        for(int i = 0; i < slots.size; i++) {
            ItemSlot slot = slots.get(i);
            if(!slot.isEmpty()) {
                Item item = slot.getItem();
                ItemSlotSerializeData serializeData = null;
                if(item.itemType == Item.ItemType.Weapon) {
                    serializeData = new WeaponSlotSerializeData();
                    serializeData.slotIndex = i;
                    serializeData.itemId = item.itemId;
                    serializeData.amount = slot.getAmount();
                    ((WeaponSlotSerializeData) serializeData).currentMag = ((Weapon) item).currentMag;
                }
                else if(item.itemType == Item.ItemType.Armor) {
                    serializeData = new ArmorSlotSerializeData();
                    serializeData.slotIndex = i;
                    serializeData.itemId = item.itemId;
                    serializeData.amount = slot.getAmount();
                    ((ArmorSlotSerializeData) serializeData).currentArmor = ((Armor) item).currentArmorAmount;
                }
                else {
                    serializeData = new ItemSlotSerializeData(item.itemId, i, slot.getAmount());
                }
                items.add(serializeData);
            }
        }
    }

    /**
     * Non-stackable items go straight into the first empty slot with the given number. Stackable
     * items first try a same-id stack that can take the whole number: a stack of 8 with capacity
     * 10 accepts 2, but for 3 a new stack is opened in an empty slot. The number is never split
     * across slots. When merging, the passed item object itself is not stored.
     */
    public ItemContainerStatus addItem(Item item, int number) {
        if(!item.stackable) {
            ItemSlot slot = getFirstEmptySlot();
            if(slot != null) {
                slot.setItem(item, number);
                return ItemContainerStatus.Success;
            }
            return ItemContainerStatus.Full;
        }
        else {
            ItemSlot slot = getAvailableSlotWithItemAndCapacity(item, number);
            if(slot != null) {
                slot.increase(number);
                return ItemContainerStatus.Success;
            }
            else {
                slot = getFirstEmptySlot();
                if(slot != null) {
                    slot.setItem(item, number);
                    return ItemContainerStatus.Success;
                }
                return ItemContainerStatus.Full;
            }
        }
    }

    /**
     * Slots counted as empty, including one with an item but amount zero, never match.
     */
    public boolean containsItemWithId(String id) {
        for(int i = 0; i < slots.size; i++) {
            ItemSlot slot = slots.get(i);
            if(!slot.isEmpty() && slot.getItem().itemId.equals(id)) return true;
        }
        return false;
    }

    /**
     * Clears the whole first matching slot whatever its amount, through setEmpty, which unequips
     * and notifies listeners.
     */
    public void removeFirstItemWithId(String id) {
        for(int i = 0; i < slots.size; i++) {
            ItemSlot slot = slots.get(i);
            if(!slot.isEmpty() && slot.getItem().itemId.equals(id)) {
                slot.setEmpty();
                return;
            }
        }
    }

    /**
     * Matches by item id, not by object. A non-stackable match always reports a full stack, so it
     * is never returned here.
     */
    public ItemSlot getAvailableSlotWithItemAndCapacity(Item item, int number) {
        for(int i = 0; i < slots.size; i++) {
            ItemSlot slot = slots.get(i);
            if(slot.getItem() != null && slot.getItem().itemId.equals(item.itemId)) {
                if(!slot.isStackFull() && slot.getAvailableAmount() >= number) {
                    return slot;
                }
            }
        }
        return null;
    }

    public ItemSlot getFirstEmptySlot() {
        for(int i = 0; i < slots.size; i++) {
            ItemSlot slot = slots.get(i);
            if(slot.isEmpty()) return slot;
        }
        return null;
    }

    /**
     * Performs the same two lookups as addItem, in the same order, without modifying any slot.
     */
    public boolean canTakeItem(Item item, int number) {
        if(getAvailableSlotWithItemAndCapacity(item, number) != null ) return true;
        if(getFirstEmptySlot() != null) return true;
        return false;
    }

    /**
     * The live array is returned, so callers can change slots directly without going through
     * addItem.
     */
    public Array<ItemSlot> getSlots() {
        return slots;
    }

    /**
     * An index at or past the slot count is silently ignored.
     */
    public void setSlot(int index, Item item, int number) {
        if(slots.size > index) {
            slots.get(index).setItem(item, number);
        }
    }

    public boolean isEmpty() {
        for(int i = 0; i < slots.size; i++) {
            ItemSlot slot = slots.get(i);
            if(!slot.isEmpty()) return false;
        }
        return true;
    }
}
