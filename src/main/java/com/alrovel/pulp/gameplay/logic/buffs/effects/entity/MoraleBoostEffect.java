/*
 * Temporary positive buff on an entity lasting the given duration and carrying one
 * MoraleBoostBuffEffect, so applying and ending it shifts Agility by amount.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class MoraleBoostEffect extends Buff<Entity> {
    public MoraleBoostEffect(Entity target, Turn sourceTurn, int duration, int amount) {
        super(target, sourceTurn, GameplayBuffs.MoraleBoost.getId(), BuffType.Temporary, BuffClassification.Positive, duration);
        addBuffEffect(new MoraleBoostBuffEffect(amount));
    }
}
