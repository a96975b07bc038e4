/*
 * Changes the entity's event adjustment for one event attribute by amount; cancel passes the
 * negated amount so the pair nets zero. With amount 4, apply adds 4 and cancel adds -4 to that
 * attribute. getAttributeName prefixes EventAdjustmentType_ to the constant name and needs
 * attribute set.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;

public class AdjustEventEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public EntityAdjustments.EventAdjustmentType attribute;

    public AdjustEventEffect() {
    }

    public AdjustEventEffect(EntityAdjustments.EventAdjustmentType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustEvent(attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustEvent(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_Event";
    }

    @Override
    public String getAttributeName() {
        return "EventAdjustmentType_" + attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
