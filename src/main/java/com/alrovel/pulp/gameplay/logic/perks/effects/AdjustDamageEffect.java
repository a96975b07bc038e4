/*
 * Changes the entity's general damage adjustment by amount, with no attribute or target to select;
 * cancel passes the negated amount. With amount 3, apply adds 3 and cancel adds -3. The attribute
 * name is a fixed string, so instances differ only in the amount they report.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AdjustDamageEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    public AdjustDamageEffect() {
    }

    public AdjustDamageEffect(int amount) {
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustDamageAdjustment(amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustDamageAdjustment(-amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_DamageAdjustment";
    }

    @Override
    public String getAttributeName() {
        return "DamageAdjustment_Any";
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
