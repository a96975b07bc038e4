/*
 * Item buff contract: a kind, a rarity, and a step attaching it to an item.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items;

import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.gameplay.objects.Item;

public interface ItemBuff {
  ItemBuffType getType();
  Item.Rarity getRarity();
  void applyToItem(Item item, RandomNumbers randomNumbers);
}
