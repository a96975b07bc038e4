/*
 * Neutral interval buff registered under the ReactionShot id for an entity, sourced from its
 * party's player's turn, with a final argument of 1.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ReactionShotEffect extends IntervalBuff<Entity> {
  public ReactionShotEffect(Entity actor) {
    super(actor, actor.party.player.turn, Buff.GameplayBuffs.ReactionShot.getId(), Buff.BuffClassification.Neutral, 1);
  }
}
