/*
 * Marks an entity with a negative interval buff under the Ambushed id for the given duration; it
 * attaches no effect of its own, so only its presence matters.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AmbushedEffect extends IntervalBuff<Entity> {
    public AmbushedEffect(Entity actor, Turn assignedTurn, int duration) {
        super(actor, assignedTurn, GameplayBuffs.Ambushed.getId(), BuffClassification.Negative, duration);
    }
}
