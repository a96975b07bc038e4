/*
 * Chooses one item from a group in two steps. First it draws a rarity by the distribution's
 * weights. Then it draws evenly among the group's items of that rarity that pass the caller's
 * filter. If no item has the drawn rarity, it falls back to lower rarities one at a time.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.LootTable;

/**
 * Groups lootbox items together and handles selection by rarity
 */
@JsonSerializable
public class LootboxGroup {

    @JsonSerializable
    public static class LootboxGroupItem {

        @JsonSerialize
        public String itemId;

        @JsonSerialize
        public int min = 1;

        @JsonSerialize
        public int max = 1;

    }

    @JsonSerialize
    public String id;

    @JsonSerialize(array = @JsonArray(LootboxGroupItem.class))
    public Array<LootboxGroupItem> items = new Array<>();

    public LootboxGroup() {}

    public LootboxGroupItem evaluate(
            Lootbox.LootboxDistribution distribution,
            Function<LootboxGroupItem, Boolean> filter,
            RandomNumbers random) {
        // Rarity weights come straight from the distribution entries; an entry with weight 0 still
        // gets added.
        LootTable<Lootbox.LootboxRarityDistributionEntry> rarityTable = new LootTable<>(false, random);
        for( Lootbox.LootboxRarityDistributionEntry entry : distribution.rarities ) {
            rarityTable.addDrop(entry, entry.dropWeight);
        }

        // When the distribution has no rarities, rarity stays null and only items whose rarity is
        // null can match.
        Item.Rarity rarity = null;
        if( rarityTable.getLootTableEntries().size != 0 ) {
            rarity = rarityTable.evaluate().rarity;
        }

        // add items with matching rarity
        LootTable<LootboxGroupItem> itemsTable = new LootTable<>(false, random);
        fillLootTableWithItems(rarity, itemsTable, distribution);

        // The filter is applied at draw time, so the rarity fallback below counts items the filter
        // will later reject, and this call may return null.
        return itemsTable.evaluate(filter);
    }

    private void fillLootTableWithItems(Item.Rarity rarity, LootTable<LootboxGroupItem> itemsTable, Lootbox.LootboxDistribution distribution) {
        for (LootboxGroupItem item : items) {
            // An item clone is fetched only to read its rarity, once per group item on every call.
            Item itemCpy = Queries.simulation.getItemCloneById(item.itemId);
            if (itemCpy.rarity != rarity)
                continue;

            // Equal weight 1, so every matching item is equally likely.
            itemsTable.addDrop(item, 1);
        }
        if( itemsTable.getLootTableEntries().size == 0 ) {
            PulpHero.log.error("No items for rarity {} found in group {} with distribution {}, trying next lower rarity.", rarity, id, distribution.id);
            // Steps down to the constant declared just before the current rarity and tries again.
            // This repeats until items are found or Common or null is reached, so the table can
            // end up empty.
            if( rarity != null && rarity != Item.Rarity.Common ) {
                fillLootTableWithItems(Item.Rarity.values()[rarity.ordinal()-1],itemsTable,distribution);
            }
        }
    }
}
