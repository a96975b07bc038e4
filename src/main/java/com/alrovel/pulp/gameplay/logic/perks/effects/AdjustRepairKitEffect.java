/*
 * Changes the entity's repair-kit adjustment for one repair-kit attribute by amount; cancel passes
 * the negated amount so the two calls net zero. With amount 1, apply adds 1 and cancel adds -1.
 * getAttributeName prefixes RepairKitAdjustmentType_ to the enum constant name, so attribute must
 * be set before it is called.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;

public class AdjustRepairKitEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public EntityAdjustments.RepairKitAdjustmentType attribute;

    public AdjustRepairKitEffect() {
    }

    public AdjustRepairKitEffect(EntityAdjustments.RepairKitAdjustmentType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustRepairKit(attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustRepairKit(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_RepairKit";
    }

    @Override
    public String getAttributeName() {
        return "RepairKitAdjustmentType_" + attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
