/*
 * Changes the entity's health-kit adjustment for one health-kit attribute by amount; cancel passes
 * the negated amount so the pair nets zero. The localization key names a medkit while the
 * attribute name uses the HealthKitAdjustmentType_ prefix followed by the constant name. attribute
 * must be set before getAttributeName, which calls name() on it.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;

public class AdjustHealthKitEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public EntityAdjustments.HealthKitAdjustmentType attribute;

    public AdjustHealthKitEffect() {
    }

    public AdjustHealthKitEffect(EntityAdjustments.HealthKitAdjustmentType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustHealthKit(attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustHealthKit(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_Medkit";
    }

    @Override
    public String getAttributeName() {
        return "HealthKitAdjustmentType_" + attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
