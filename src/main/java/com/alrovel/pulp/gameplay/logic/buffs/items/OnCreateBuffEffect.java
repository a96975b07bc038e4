/*
 * Effect hook that ItemOnCreateBuff.applyToItem runs once per application, passing the item and a
 * shared random source; it is also a PerkEffectLoca.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffectLoca;
import com.alrovel.pulp.gameplay.objects.Item;

@JsonSerializable(dynamic = true)
public interface OnCreateBuffEffect extends PerkEffectLoca {
    void onCreate(Item item, RandomNumbers randomNumbers);
}
