/*
 * Changes the entity's damage adjustment for one entity type by amount, and cancel passes the
 * negated amount, so apply then cancel nets zero for that type. The type comes from JSON or the
 * two-argument constructor. getAttributeName prefixes the type's constant name, so it needs type
 * set.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AdjustEntityTypeDamageEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public Entity.EntityType type;

    public AdjustEntityTypeDamageEffect() {
    }

    public AdjustEntityTypeDamageEffect(Entity.EntityType type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustEntitTypeDamage(type, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustEntitTypeDamage(type, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_EntityTypeDamage";
    }

    @Override
    public String getAttributeName() {
        // A type constant X yields EntityTypeDamageAdjustment_X.
        return "EntityTypeDamageAdjustment_" + type.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
