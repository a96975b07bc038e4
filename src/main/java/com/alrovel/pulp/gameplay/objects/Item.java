/*
 * Holds the data of one game item, mapped to JSON and CSV fields through its annotations, plus the
 * buff state of each instance. A template item can take values from a parent through
 * setParentItem, where numeric fields add up rather than replace. init gives a freshly created
 * item its own random seed before the exploration queries set it up. onEquip and onUnequip apply
 * and cancel the buffs list on an entity, and clone makes a new item from the template fields.
 * Rarity ranks items, and ItemType supplies localisation ids for each type.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.util.csv.CSVSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.logic.buffs.items.OnCreateBuffEffect;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.queries.Queries;

@JsonSerializable
public class Item implements CommandActor
{
    @JsonSerialize(name = "item-type")
    @CSVSerialize(name = "item-type", sortIndex = 0)
    public ItemType itemType = ItemType.Misc;

    @JsonSerialize(name = "item-id")
    @CSVSerialize(name = "item-id", isIdField = true, sortIndex = -1)
    public String itemId;

    @JsonSerialize(name = "parent-id")
    @CSVSerialize(name = "parent-id", sortIndex = 0)
    public String parentId = null;

    @JsonSerialize(name = "item-name")
    @CSVSerialize(name = "item-name", sortIndex = 1)
    public String itemName;

    @JsonSerialize(name = "item-name-short")
    @CSVSerialize(name = "item-name-short")
    public String itemNameShort;

    @JsonSerialize(name = "item-description")
    @CSVSerialize(name = "item-description")
    public String itemDescription;

    @JsonSerialize(name = "item-icon")
    @CSVSerialize(name = "item-icon")
    public String itemIcon;

    @JsonSerialize(name = "stackable")
    @CSVSerialize(name = "stackable")
    public boolean stackable = false;

    @JsonSerialize(name = "stack-capacity")
    @CSVSerialize(name = "stack-capacity")
    public int stackCapacity = 1;

    @JsonSerialize(name = "buy-price")
    @CSVSerialize(name = "buy-price", sortIndex = 2)
    public int buyPrice = 50;

    @JsonSerialize(name = "sell-price")
    @CSVSerialize(name = "sell-price", sortIndex = 3)
    public int sellPrice = 25;

    @JsonSerialize(name = "fame")
    public int fame = 0;

    @JsonSerialize
    @CSVSerialize(sortIndex = 4)
    public Rarity rarity = Rarity.Common;

    @JsonSerialize(name = "sound-set-id")
    @CSVSerialize(name = "sound-set-id")
    public String soundSetId;

    @JsonSerialize(array = @JsonArray(PerkEffect.class))
    public Array<PerkEffect> buffs = new Array<>();

    /**
     * Ids of the item buffs (PulpHero.itemBuffs) that init() may roll for this item.
     */
    @JsonSerialize(name = "item-buffs", array = @JsonArray(String.class))
    public Array<String> itemBuffs = new Array<>();

    @JsonSerialize(name = "inherit-buffs")
    public boolean inheritBuffs = true;

    @JsonSerialize(name = "is-valuable")
    public boolean isValuable = false;

    @JsonSerialize
    public int level = 0;

    /**
     * Seeds the rolls of the buffs given to this item by init().
     */
    public long[] seed = new long[2];

    /**
     * Buff effects rolled when the item was created, and the effects they add while it is equipped.
     */
    public Array<OnCreateBuffEffect> onCreateBuffs = new Array<>();
    /**
     * Filled for each instance and not part of the JSON mapping, unlike the fields above.
     */
    public Array<PerkEffect> onEquipBuffs = new Array<>();

    /**
     * Merges a parent's values into this item: stackable is overwritten, while stack capacity,
     * prices and fame are added, so a child with buyPrice 50 under a parent with buyPrice 100 ends
     * at 150. Rarity comes from the parent only when this item's is Undefined, which is not the
     * default Common. The parent must be non-null.
     */
    public void setParentItem(Item parent)
    {
        if(rarity == Rarity.Undefined)
            rarity = parent.rarity;

        stackable = parent.stackable;
        stackCapacity += parent.stackCapacity;
        sellPrice += parent.sellPrice;
        buyPrice += parent.buyPrice;
        fame += parent.fame;

        // With inheritBuffs set, which is the default, the item's own buffs are discarded and
        // replaced by the parent's entries, which are the same objects and not copies.
        if(inheritBuffs)
        {
            buffs.clear();
            buffs.addAll(parent.buffs);
        }
    }

    /**
     * Applies each effect in buffs to the entity, and a null entity is ignored. onUnequip cancels
     * the same list, so the list should not change between the two calls.
     */
    public void onEquip(Entity entity)
    {
        if(entity == null)
            return;

        for(PerkEffect e : buffs)
            e.apply(entity);
    }

    public void onUnequip(Entity entity)
    {
        if(entity == null)
            return;

        for(PerkEffect e : buffs)
            e.cancel(entity);
    }

    /**
     * Gives a newly created item a seed of its own and rolls its item buffs from it.
     */
    public void init()
    {
        // Both seed words are written before setupItem runs, so that call sees this item's new
        // seed rather than the zeros a new item starts with.
        seed[0] = PulpHero.volatileRandom.nextLong();
        seed[1] = PulpHero.volatileRandom.nextLong();
        Queries.exploration.setupItem(this);
    }

    /**
     * Copies the template fields into a new Item. The buffs and itemBuffs entries are the same
     * objects as in this item, while seed and the rolled buff lists are not carried over.
     */
    public Item clone()
    {
        Item item = new Item();
        item.parentId = parentId;
        item.itemId = itemId;
        item.stackable = stackable;
        item.itemType = itemType;
        item.itemName = itemName;
        item.itemNameShort = itemNameShort;
        item.itemDescription = itemDescription;
        item.stackCapacity = stackCapacity;
        item.soundSetId = soundSetId;
        item.itemIcon = itemIcon;
        item.sellPrice = sellPrice;
        item.buyPrice = buyPrice;
        item.fame = fame;
        item.rarity = rarity;
        item.buffs.addAll(buffs);
        item.itemBuffs.addAll(itemBuffs);
        item.inheritBuffs = inheritBuffs;
        item.isValuable = isValuable;
        item.level = level;
        return item;
    }

    /**
     * The index orders rarities from Undefined (0) up to Unique (5), independent of declaration
     * order, where Undefined comes last.
     */
    public enum Rarity
    {
        Common(1), Rare(2), Epic(3), Legendary(4), Unique(5), Undefined(0);

        private int index;

        Rarity(int i)
        {
            index = i;
        }

        /**
         * True only for a strictly higher index: Epic(3).isBetterThan(Rare(2)) is true, and
         * Rare.isBetterThan(Rare) is false.
         */
        public boolean isBetterThan(Rarity rarity)
        {
            if(rarity.index >= index)
                return false;
            else return true;
        }

        /**
         * True only for a strictly lower index, so Undefined is worse than every other rarity, and
         * equal rarities are neither better nor worse.
         */
        public boolean isWorseThan(Rarity rarity)
        {
            if(rarity.index > index)
                return true;
            else
                return false;
        }
    }

    public interface ItemTypeInterface
    {
        String getLocaId();
        String getSkillLocaId();
        String getSkillDescriptionLocaId();

        ItemType getItemCategory();
    }

    /**
     * Each id is a fixed prefix plus the constant name, so Medkit gives ItemType_Medkit, and every
     * type is its own category.
     */
    public enum ItemType implements ItemTypeInterface
    {
        Weapon, CloseCombat, Armor, Grenade, Ammo, Medkit, Repairkit, Misc, Artefact, Fuel, Cash;

        @Override
        public String getLocaId()
        {
            return "ItemType_" + name();
        }

        @Override
        public String getSkillLocaId()
        {
            return "ItemSkillAdjustment_" + name();
        }

        @Override
        public String getSkillDescriptionLocaId()
        {
            return "ItemSkillDescription_" + name();
        }

        @Override
        public ItemType getItemCategory()
        {
            return this;
        }
    }
}
