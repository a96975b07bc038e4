/*
 * JSON-loaded item buff whose effects are recorded on the item and run immediately, once each,
 * with the caller's random source, so their results are fixed when applied.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.objects.Item;

@JsonSerializable
public class ItemOnCreateBuff implements ItemBuff {
    @JsonSerialize
    public String id;
    @JsonSerialize(array = @JsonArray(OnCreateBuffEffect.class))
    public Array<OnCreateBuffEffect> effects;
    @JsonSerialize
    public Item.Rarity rarity;

    @Override
    public void applyToItem(Item item, RandomNumbers randomNumbers) {
        // Every effect is stored on the item before any runs; they then run in array order,
        // sharing one random source.
        item.onCreateBuffs.addAll(effects);
        for (OnCreateBuffEffect effect : effects)
            effect.onCreate(item, randomNumbers);
    }

    @Override
    public ItemBuffType getType() {
        return ItemBuffType.OnCreate;
    }

    @Override
    public Item.Rarity getRarity() {
        return rarity;
    }
}
