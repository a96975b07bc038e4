/*
 * Neutral interval buff registered under the Parry id for an entity, sourced from its party's
 * player's turn, with a final argument of 1.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ParryEffect extends IntervalBuff<Entity> {
  public ParryEffect(Entity actor) {
    super(actor, actor.party.player.turn, Buff.GameplayBuffs.Parry.getId(), Buff.BuffClassification.Neutral, 1);
  }
}
