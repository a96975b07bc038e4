/*
 * Positive interval buff that heals an entity by a fraction of its Health. The wrapped
 * HealingShotHealthEffect schedules a heal at turn begin when applied, and trigger lets callers
 * queue another heal at once.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HealingShotEffect extends IntervalBuff<Entity> {

    /**
     * Kept so trigger builds its sequence with the same heal fraction.
     */
    HealingShotHealthEffect effect;

    public HealingShotEffect(Entity actor, Turn assignedTurn, int duration, float percentageHeal) {
        super(actor, assignedTurn, GameplayBuffs.HealingShot.getId(), BuffClassification.Positive, duration);

        effect = new HealingShotHealthEffect(percentageHeal);
        addBuffEffect(effect);
    }

    public void trigger() {
        // Builds a fresh sequence, recomputing the amount from current Health.
        SequenceCommand sequenceCommand = effect.getEffectSequence(getActor());
        Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
    }
}
