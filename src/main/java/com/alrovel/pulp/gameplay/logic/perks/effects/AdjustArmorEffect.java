/*
 * Adds amount to the entity's armor adjustment selected by armor type and attribute; cancel makes
 * the same call with the negated amount, so apply then cancel nets zero. armorType is filled only
 * from JSON under the key armor-type, since the two-argument constructor leaves it unset, and both
 * apply and getTargetName read it. Description strings are the enum constant names with fixed
 * prefixes, so a constant X gives ArmorType_X from getTargetName.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;

public class AdjustArmorEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public EntityAdjustments.ArmorAdjustmentType attribute;

    @JsonSerialize(name = "armor-type")
    public Armor.ArmorType armorType;

    public AdjustArmorEffect() {
    }

    public AdjustArmorEffect(EntityAdjustments.ArmorAdjustmentType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustArmor(armorType, attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustArmor(armorType, attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_Armor";
    }

    @Override
    public String getAttributeName() {
        // Needs attribute set: it calls name() on it.
        return "ArmorAdjustmentType_" + attribute.name();
    }

    @Override
    public String getTargetName() {
        return "ArmorType_" + armorType.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
