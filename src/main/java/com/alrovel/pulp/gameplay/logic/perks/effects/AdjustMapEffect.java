/*
 * Changes the entity's map adjustment for one map attribute by amount; cancel passes the negated
 * amount so applying then cancelling nets zero. With amount 2, apply adds 2 and cancel adds -2.
 * getAttributeName prefixes MapAdjustmentType_ to the constant name and needs attribute set.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;

public class AdjustMapEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public EntityAdjustments.MapAdjustmentType attribute;

    public AdjustMapEffect() {
    }

    public AdjustMapEffect(EntityAdjustments.MapAdjustmentType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustMap(attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustMap(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_Map";
    }

    @Override
    public String getAttributeName() {
        return "MapAdjustmentType_" + attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
