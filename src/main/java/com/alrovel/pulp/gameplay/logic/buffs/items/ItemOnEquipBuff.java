/*
 * JSON-configured item buff of the OnEquip kind; applying it only copies its perk effects into the
 * item's onEquipBuffs list, leaving their use to code that reads that list.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Item;

public class ItemOnEquipBuff implements ItemBuff {
    @JsonSerialize
    public String id;
    @JsonSerialize(array = @JsonArray(PerkEffect.class))
    public Array<PerkEffect> effects;
    @JsonSerialize
    public Item.Rarity rarity;

    @Override
    public void applyToItem(Item item, RandomNumbers randomNumbers) {
        // Nothing runs here, and the random source goes unused.
        item.onEquipBuffs.addAll(effects);
    }

    @Override
    public ItemBuffType getType() {
        return ItemBuffType.OnEquip;
    }

    @Override
    public Item.Rarity getRarity() {
        return rarity;
    }
}
