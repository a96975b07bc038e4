/*
 * Kinds of item buff, as returned by ItemBuff.getType implementations.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items;

public enum ItemBuffType {
  OnCreate,
  OnEquip
}
