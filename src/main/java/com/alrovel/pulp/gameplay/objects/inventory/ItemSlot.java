/*
 * Represents one inventory position holding an item reference, a stack amount and a per-battle use
 * counter. Change listeners are told after each mutation unless notification is switched off.
 * setItem is the central path: with an owner and Entity ownership, the old item is unequipped and
 * the new one equipped on that owner. With equip quotes enabled, a rarity change also shows an
 * upgrade or downgrade quote on the UI stage. decrease unequips and drops the item once the amount
 * reaches exactly zero. ItemSlotType limits which item kinds the slot accepts, as checked by
 * canTakeItemOfKind.
 */
package com.alrovel.pulp.gameplay.objects.inventory;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.util.csv.CSVSerialize;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;
import com.alrovel.pulp.graphics.Graphics;

public class ItemSlot implements CommandActor {

    /**
     * Each constant lists the item types it accepts. Any covers every type the other constants
     * use, plus Ammo and Misc, and CloseCombat appears in both Weapon and Consumables.
     */
    public static enum ItemSlotType {
        Any(Item.ItemType.Ammo, Item.ItemType.Armor, Item.ItemType.Grenade, Item.ItemType.Medkit, Item.ItemType.Misc,
                Item.ItemType.Repairkit, Item.ItemType.Weapon, Item.ItemType.CloseCombat, Item.ItemType.Artefact),
        Weapon(Item.ItemType.Weapon, Item.ItemType.CloseCombat),
        Consumables(Item.ItemType.Grenade, Item.ItemType.Medkit, Item.ItemType.Repairkit, Item.ItemType.CloseCombat),
        Armor(Item.ItemType.Armor),
        Artefact(Item.ItemType.Artefact);

        private Item.ItemType[] types;
        ItemSlotType(Item.ItemType ... types) {
            this.types = types;
        }

        /**
         * Linear scan over the constant's own list; Armor accepts only Item.ItemType.Armor, so a
         * Weapon gives false.
         */
        public boolean isValidItemType(Item.ItemType type) {
            for(Item.ItemType itemType : types) {
                if(itemType == type) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Entity slots fire equip and unequip callbacks on their owner; Global slots never do, even
     * when an owner is set.
     */
    public static enum ItemSlotOwnership {
        Entity,
        Global
    }

    private ItemSlotType type = ItemSlotType.Any;
    private ItemSlotOwnership ownership = ItemSlotOwnership.Entity;
    /**
     * Without an owner, no equip callbacks or quotes fire.
     */
    private Entity owner;
    private Item item;
    /**
     * An amount of zero makes the slot count as empty even while an item is still set.
     */
    private int amount;
    /**
     * How many times the held item may still be used in the current battle.
     */
    private int uses;
    private Array<Consumer<ItemSlot>> changeListeners = new Array<>();
    /**
     * Skipped changes are not queued; a later notifyListeners call reports only the state at that
     * moment.
     */
    private boolean notifyListeners = true;

    /**
     * Off by default, and only setItem reads it.
     */
    private boolean showEquipQuotes = false;

    public ItemSlot() { }

    public ItemSlot(ItemSlotType type) {
        this.type = type;
    }

    public ItemSlot(ItemSlotType type, Entity owner) {
        this.type = type;
        this.owner = owner;
    }

    /**
     * Fields are set directly, so no equip callback runs, and no listener can be registered yet.
     */
    public ItemSlot(Item item, int amount) {
        this.item = item;
        this.amount = amount;
        notifyListeners();
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }

    public void setItemSlotType(ItemSlotType type) {
        this.type = type;
    }

    public ItemSlotType getItemSlotType() {
        return type;
    }

    public void addChangeListener(Consumer<ItemSlot> changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(Consumer<ItemSlot> changeListener) {
        changeListeners.removeValue(changeListener, false);
    }

    /**
     * The previous item is kept so rarities can be compared after the swap. Unequip runs before
     * the fields change and equip after, so the old item's effects on the owner are removed before
     * the new ones apply. Setting the same item again still unequips and then re-equips it.
     */
    public void setItem(Item item, int amount) {
        Item previousItem = this.item;
        if(this.item != null && owner != null && ownership == ItemSlotOwnership.Entity) {
            this.item.onUnequip(owner);
        }
        this.item = item;
        this.amount = amount;
        if(this.item != null && owner != null && ownership == ItemSlotOwnership.Entity) {
            this.item.onEquip(owner);
        }

        // Quotes need both an old and a new item, so filling an empty slot or emptying one shows
        // nothing. A rarity that is neither better nor worse shows nothing either.
        if(owner != null && showEquipQuotes && previousItem != null && item != null) {
            if(item.rarity.isBetterThan(previousItem.rarity)) {
                CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, owner, CharacterQuoteActor.CharacterQuoteType.ItemUpgrade);
            }
            else if(item.rarity.isWorseThan(previousItem.rarity)) {
                CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, owner, CharacterQuoteActor.CharacterQuoteType.ItemDowngrade);
            }
        }

        notifyListeners();
    }

    public void setOwnership(ItemSlotOwnership ownership) {
        this.ownership = ownership;
    }

    public ItemSlotOwnership getOwnership() {
        return ownership;
    }

    /**
     * Goes through setItem, so the held item is unequipped and listeners fire.
     */
    public void setEmpty() {
        setItem(null, 0);
    }

    public boolean isEmpty() {
        return amount == 0 || item == null;
    }

    public boolean isStackable() {
        return item.stackable;
    }

    /**
     * A non-stackable item always reports full, which keeps it out of stack merges in
     * ItemContainer. Needs a non-null item.
     */
    public boolean isStackFull() {
        if(!isStackable()) return true;
        else return amount == item.stackCapacity;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
        notifyListeners();
    }

    public int getUses() {
        return uses;
    }

    /**
     * One use for each item held.
     */
    public void refillUses() {
        uses = amount;
        notifyListeners();
    }

    /**
     * Only ever lowers the count: 5 uses limited to 3 gives 3, while 2 limited to 3 stays 2.
     */
    public void limitUses(int maxUses) {
        uses = Math.min(uses, maxUses);
        notifyListeners();
    }

    public void decreaseUses(int amount) {
        uses -= amount;
        notifyListeners();
    }

    public void increaseUses(int amount) {
        uses += amount;
        notifyListeners();
    }

    /**
     * Room left in the stack: capacity 10 holding 7 gives 3. Needs a non-null item.
     */
    public int getAvailableAmount() {
        return item.stackCapacity - amount;
    }

    public boolean canTakeAmount(int amount) {
        return getAvailableAmount() >= amount;
    }

    /**
     * Checks only the item's kind against this slot's type, not the amount or whether the slot is
     * occupied.
     */
    public boolean canTakeItemOfKind(Item item) {
        return type.isValidItemType(item.itemType);
    }

    public Item getItem() {
        return item;
    }

    public <T extends Item> T getItem(Class<T> type) {
        return (T) item;
    }

    /**
     * Only an exact zero unequips and clears the item; listeners fire either way. For example, 3
     * minus 1 returns 2 and keeps the item. Unlike setItem, no quote is shown.
     */
    public int decrease(int amount) {
        this.amount -= amount;
        if(this.amount == 0) {
            if(owner != null && ownership == ItemSlotOwnership.Entity) {
                item.onUnequip(owner);
            }
            item = null;
        }

        notifyListeners();
        return this.amount;
    }

    /**
     * No capacity check is made here; ItemContainer.addItem checks for room before calling it.
     */
    public int increase(int amount) {
        this.amount += amount;
        notifyListeners();
        return this.amount;
    }

    /**
     * While off, changes are not reported to the listeners.
     */
    public void setNotifyListeners(boolean notifyListeners) {
        this.notifyListeners = notifyListeners;
    }

    /**
     * Can be called directly, for example to report the current state once after several changes
     * made with notification off.
     */
    public void notifyListeners() {
        if(!notifyListeners) return;
        for(Consumer<ItemSlot> consumer : changeListeners) {
            consumer.accept(this);
        }
    }

    /**
     * Needs a non-null item; the uses counter is not included.
     */
    public ItemSlotData asItemSlotData() {
        return new ItemSlotData(item.itemId, amount);
    }

    public void setShowEquipQuotes(boolean showEquipQuotes) {
        this.showEquipQuotes = showEquipQuotes;
    }

    /**
     * Id-and-count pair written under the key item-id for both JSON and CSV. Unlike
     * ItemSlotSerializeData, it holds no slot index.
     */
    @JsonSerializable
    public static class ItemSlotData {

        @JsonSerialize @CSVSerialize
        public int number;
        @JsonSerialize(name = "item-id") @CSVSerialize(name = "item-id")
        public String itemId;

        public ItemSlotData() {}

        public ItemSlotData(String itemId, int number) {
            this.itemId = itemId;
            this.number = number;
        }
    }
}
