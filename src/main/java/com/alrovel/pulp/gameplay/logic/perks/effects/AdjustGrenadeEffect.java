/*
 * Changes the entity's grenade adjustment for one grenade attribute by amount; cancel passes the
 * negated amount so applying and cancelling leaves the adjustment where it started.
 * getAttributeName prefixes GrenadeAdjustmentType_ to the enum constant name, which requires
 * attribute to be set from JSON or the two-argument constructor.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;

public class AdjustGrenadeEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public EntityAdjustments.GrenadeAdjustmentType attribute;

    public AdjustGrenadeEffect() {
    }

    public AdjustGrenadeEffect(EntityAdjustments.GrenadeAdjustmentType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustGrenade(attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustGrenade(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_Grenade";
    }

    @Override
    public String getAttributeName() {
        return "GrenadeAdjustmentType_" + attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
