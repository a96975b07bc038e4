/*
 * Changes the entity's stats adjustment for one stat by amount, and for Health also touches
 * current health on apply. cancel only reverses the stats adjustment and leaves current health as
 * it is. getAttributeAmount reports a scaled value for some stats, while apply and cancel always
 * use the raw amount.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;

public class AdjustStatsEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public EntityAdjustments.StatsAdjustmentType attribute;

    public AdjustStatsEffect() {
    }

    public AdjustStatsEffect(EntityAdjustments.StatsAdjustmentType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustStats(attribute, amount);
        // A Health gain of 10 also raises current health by 10; for a negative Health amount
        // current health is adjusted by 0 instead of by the amount.
        if (attribute == EntityAdjustments.StatsAdjustmentType.Health && amount >= 0) {
            target.adjustAttribute(Entity.EntityAttribute.CurrentHealth, amount);
        } else if (attribute == EntityAdjustments.StatsAdjustmentType.Health && amount < 0) {
            target.adjustAttribute(Entity.EntityAttribute.CurrentHealth, 0);
        }
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustStats(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_Stats";
    }

    @Override
    public String getAttributeName() {
        return "StatsAdjustmentType_" + attribute.name();
    }

    /**
     * Integer division truncates toward zero: Health 25 reports 2, Aim 12 reports 2, Evade -3
     * reports -1; every other stat reports amount unchanged.
     */
    @Override
    public int getAttributeAmount() {
        switch (attribute) {
            case Health:
                return amount / 10;
            case Aim:
                return amount / 5;
            case Evade:
                return amount / 2;
            default:
                return amount;
        }
    }
}
