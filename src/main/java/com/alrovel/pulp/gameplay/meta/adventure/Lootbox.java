/*
 * Describes a lootbox as slot groups that are filled by weighted random draws, and builds an
 * ItemContainer from it. init sums every group's slotFill into slotNumber, which
 * createRandomContainer uses as the container size, so init must run first. Each draw either names
 * an item directly or names a LootboxGroup. For a LootboxGroup, a rarity distribution is chosen by
 * loot level, and the group picks an item not already in the container. Amounts for fuel, ammo and
 * cash have their minimum raised by the team's highest matching map perk.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.LootTable;

@JsonSerializable
public class Lootbox {

    /**
     * Says whether a slot entry's id names an item or a LootboxGroup.
     */
    public enum LootGroupItemType {
        Group,
        Item
    }

    @JsonSerializable
    public static class LootSlotGroupItem {

        @JsonSerialize
        public String id;

        @JsonSerialize
        public int dropWeight = 1;

        /**
         * min and max bound the stack size added for a directly named item; min may later be
         * raised by getAdjustedMin.
         */
        @JsonSerialize
        public int min = 1;

        @JsonSerialize
        public int max = 1;

        /**
         * Only read for Group entries: it is the id of a distribution-level entry whose
         * distributionIds array is indexed by lootLevel.
         */
        @JsonSerialize
        public String dropDistribution;

        @JsonSerialize
        public LootGroupItemType type = LootGroupItemType.Item;
    }

    @JsonSerializable
    public static class LootSlotGroup {

        @JsonSerialize
        public int slotFill;

        @JsonSerialize(array = @JsonArray(LootSlotGroupItem.class))
        public Array<LootSlotGroupItem> items = new Array<>();

    }

    @JsonSerializable
    public static class LootboxDistribution {

        @JsonSerialize
        public String id;

        @JsonSerialize(array = @JsonArray(LootboxRarityDistributionEntry.class))
        public Array<LootboxRarityDistributionEntry> rarities;
    }

    @JsonSerializable
    public static class LootboxRarityDistributionEntry {

        @JsonSerialize
        public Item.Rarity rarity;

        @JsonSerialize
        public int dropWeight;
    }

    public enum LootboxType {
        /**
         * Each type pairs a background drawable name with y and x offsets; the constructor takes
         * the y offset before the x offset.
         */
        Ancient("stone_crate_loot_background", 6, -7),
        Undead("undead_crate_loot_background", 6, -7),
        Soldier("nazi_crate_loot_background",0,-2);

        private String drawable;
        private int yOffset;
        private int xOffset;
        LootboxType(String name, int yOffset, int xOffset) {
            drawable = name;
            this.yOffset = yOffset;
            this.xOffset = xOffset;
        }

        public String getDrawable() {
            return drawable;
        }

        public int getYOffset() {
            return yOffset;
        }

        public int getXOffset() {
            return xOffset;
        }
    }

    @JsonSerialize
    public String id;

    @JsonSerialize
    public LootboxType lootboxType = LootboxType.Soldier;

    @JsonSerialize(array = @JsonArray(LootSlotGroup.class))
    public Array<LootSlotGroup> lootSlots = new Array<>();

    /**
     * Total of all groups' slotFill, set by init; it is 0 until init runs.
     */
    public int slotNumber;

    public void init() {
        slotNumber = 0;
        for( LootSlotGroup group : lootSlots ) {
            slotNumber += group.slotFill;
        }
    }

    public ItemContainer createRandomContainer(RandomNumbers random, int lootLevel) {
        // Container capacity is slotNumber, so each draw below has its own slot only if init ran
        // after lootSlots was loaded.
        ItemContainer container = new ItemContainer(slotNumber, ItemContainer.ItemContainerType.Static, ItemSlot.ItemSlotOwnership.Global);
        for( LootSlotGroup group : lootSlots ) {
            evaluateGroup(group, container, random, lootLevel);
        }
        return container;
    }

    private void evaluateGroup(LootSlotGroup group, ItemContainer container, RandomNumbers random, int lootLevel) {
        // A fresh table per group, so one group's weights never affect another's.
        LootTable<LootSlotGroupItem> lootTable = new LootTable<>(false, random);
        for (LootSlotGroupItem item : group.items) {
            lootTable.addDrop(item, item.dropWeight);
        }
        // slotFill draws are made with replacement, so the same entry can win several times in one
        // group.
        for( int i = 0; i < group.slotFill; i++ ) {
            LootSlotGroupItem item = lootTable.evaluate();

            if( item.type == LootGroupItemType.Item ) {
                Item itemCopy = Queries.simulation.getItemCloneById(item.id);
                container.addItem(itemCopy, random.nextInt(getAdjustedMin(itemCopy,item.min,item.max), item.max));
            } else {
                // Three lookups turn an entry into a distribution: the group by id, then the
                // distribution id at position lootLevel of the named distribution level, then the
                // distribution itself. A lootLevel beyond that array throws.
                LootboxGroup lootboxGroup = PulpHero.lootboxGroups.getLootboxGroupById(item.id);
                String distributionId = PulpHero.distributionLevels.getEntryById(item.dropDistribution).distributionIds[lootLevel];
                LootboxDistribution distribution = PulpHero.lootboxDistributions.getLootboxDistributionById(distributionId);
                // The distribution lookup can return a different entry than asked for; an id
                // mismatch is logged as a replacement and the returned one is still used.
                if( !distribution.id.equals(distributionId) ) {
                    PulpHero.log.info("Couldn't find drop distribution with id {}, using replacement {} instead", item.dropDistribution, distribution.id);
                }
                if( lootboxGroup != null ) {
                    // The filter passes items whose id is already in the container, so repeats of
                    // the same item are avoided across this box.
                    LootboxGroup.LootboxGroupItem groupItem = lootboxGroup.evaluate(distribution, e -> {return container.containsItemWithId(e.itemId);} , random);
                    // A null result, when nothing suitable is left, fills no slot for this draw.
                    if( groupItem != null ) {
                        Item itemCopy = Queries.simulation.getItemCloneById(groupItem.itemId);
                        container.addItem(itemCopy, random.nextInt(getAdjustedMin(itemCopy,groupItem.min,groupItem.max), groupItem.max));
                    }
                } else {
                    PulpHero.log.info("Couldn't find lootbox group with id {}",item.id);
                }
            }
        }
    }

    /**
     * Raises min by a percentage perk but never above max. For example, with min 4, max 5 and a
     * perk of 50, the factor is 1.5, 4 × 1.5 = 6, and the result is capped to 5. Perk values of 0
     * or below leave min unchanged.
     */
    private int getAdjustedMin(Item itemCopy, int min, int max) {
        int amountAdjustment = 0;
        if( itemCopy.itemType == Item.ItemType.Fuel ) {
            amountAdjustment = Queries.exploration.getHighestTeamMemberMapPerkEffect(EntityAdjustments.MapAdjustmentType.FuelIncrease);
        } else if( itemCopy.itemType == Item.ItemType.Ammo ) {
            amountAdjustment = Queries.exploration.getHighestTeamMemberMapPerkEffect(EntityAdjustments.MapAdjustmentType.AmmoIncrease);
        } else if( itemCopy.itemType == Item.ItemType.Cash ) {
            amountAdjustment = Queries.exploration.getHighestTeamMemberMapPerkEffect(EntityAdjustments.MapAdjustmentType.MoneyIncrease);
        }
        float percentage = amountAdjustment > 0 ? 1.0f + (float)amountAdjustment/100.0f : 1.0f;
        // The cast truncates, so min 3 with a perk of 10 gives 3.3 and stays 3.
        int newMin = (int)((float) min * percentage);
        newMin = Math.min(newMin,max);
        if( percentage > 1.0f ) {
            PulpHero.log.info("Adjusted drop of {} by {}", itemCopy.itemId,percentage);
        }
        return newMin;
    }

}
