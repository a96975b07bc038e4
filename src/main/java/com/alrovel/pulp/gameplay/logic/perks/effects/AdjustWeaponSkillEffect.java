/*
 * Perk effect that raises or lowers an entity's skill with one weapon type by a fixed amount; the
 * field named attribute holds that weapon type. apply and cancel call adjustWeaponSkill with the
 * amount and with its negation.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class AdjustWeaponSkillEffect implements PerkEffect {

    @JsonSerialize
    public Weapon.WeaponType attribute;
    @JsonSerialize
    public int amount;

    public AdjustWeaponSkillEffect() {
    }

    public AdjustWeaponSkillEffect(Weapon.WeaponType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity targetEntity) {
        targetEntity.adjustments.adjustWeaponSkill(attribute, amount);
    }

    @Override
    public void cancel(Entity targetEntity) {
        targetEntity.adjustments.adjustWeaponSkill(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_WeaponSkill";
    }

    @Override
    public String getAttributeName() {
        // The weapon type itself forms the attribute key, as WeaponType_ plus the constant name. A
        // null attribute throws here.
        return "WeaponType_"+attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }

}
