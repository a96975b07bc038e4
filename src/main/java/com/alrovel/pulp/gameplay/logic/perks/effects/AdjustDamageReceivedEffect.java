/*
 * Changes the entity's damage-received adjustment by amount, with no attribute to select; cancel
 * passes the negated amount, so amount -2 gives -2 on apply and +2 on cancel. Localization key and
 * attribute name are fixed strings, so every instance differs only in the amount it reports.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AdjustDamageReceivedEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    public AdjustDamageReceivedEffect() {
    }

    public AdjustDamageReceivedEffect(int amount) {
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustDamageReceivedAdjustment(amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustDamageReceivedAdjustment(-amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_DamageReceivedAdjustment";
    }

    @Override
    public String getAttributeName() {
        return "DamageReceivedAdjustment_Any";
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
