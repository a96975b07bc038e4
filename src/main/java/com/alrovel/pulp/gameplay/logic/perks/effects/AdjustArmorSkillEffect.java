/*
 * Changes the entity's skill adjustment for one armor type by amount, and cancel changes it by the
 * negated amount. Perk.doesEntityPossesSkillEffects recognises this class and treats an adjustment
 * of 1 or more for attribute as already held. getAttributeName prefixes ArmorType_ to the enum
 * constant name, so attribute must be set before it is called.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AdjustArmorSkillEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public Armor.ArmorType attribute;

    public AdjustArmorSkillEffect() {
    }

    public AdjustArmorSkillEffect(Armor.ArmorType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustArmorSkill(attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustArmorSkill(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_ArmorSkill";
    }

    @Override
    public String getAttributeName() {
        return "ArmorType_" + attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
