/*
 * Temporary negative buff under the CripplingShot id that, for the given duration, carries one
 * CripplingBuffEffect whose amount is the percentage of the target's Agility to remove.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class CripplingEffect extends Buff<Entity> {
    public CripplingEffect(Entity actor, Turn assignedTurn, int duration, int amount) {
        super(actor, assignedTurn, GameplayBuffs.CripplingShot.getId(), BuffType.Temporary,
                BuffClassification.Negative, duration);
        addBuffEffect(new CripplingBuffEffect(amount));
    }
}
