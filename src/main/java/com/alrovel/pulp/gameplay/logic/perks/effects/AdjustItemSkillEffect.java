/*
 * Changes the entity's skill adjustment for one item type by amount; cancel passes the negated
 * amount. Perk.doesEntityPossesSkillEffects recognises this class and checks the entity's
 * item-skill adjustment for attribute against 1. getAttributeName prefixes ItemType_ to the enum
 * constant name and needs attribute set.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;

public class AdjustItemSkillEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public Item.ItemType attribute;

    public AdjustItemSkillEffect() {
    }

    public AdjustItemSkillEffect(Item.ItemType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustItemSkill(attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustItemSkill(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_ItemSkill";
    }

    @Override
    public String getAttributeName() {
        return "ItemType_" + attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
