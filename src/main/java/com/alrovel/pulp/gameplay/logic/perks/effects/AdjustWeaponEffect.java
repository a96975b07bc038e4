/*
 * Perk effect that shifts one weapon-adjustment attribute for one weapon type on an entity's
 * adjustments by a fixed amount. apply passes the amount to adjustWeapon, and cancel passes its
 * negation to the same call with the same type and attribute. The three getters build localization
 * keys and the displayed number from the fields.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class AdjustWeaponEffect implements PerkEffect {

    @JsonSerialize(name = "weapon-type")
    public Weapon.WeaponType weaponType;
    @JsonSerialize
    public EntityAdjustments.WeaponAdjustmentType attribute;
    @JsonSerialize
    public int amount;

    /**
     * Leaves the enums null and amount 0. Set them before calling apply or any name getter,
     * because those dereference the enums.
     */
    public AdjustWeaponEffect() {
    }

    public AdjustWeaponEffect(Weapon.WeaponType type, EntityAdjustments.WeaponAdjustmentType attribute, int amount) {
        this.weaponType = type;
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity targetEntity) {
        targetEntity.adjustments.adjustWeapon(weaponType, attribute, amount);
    }

    @Override
    public void cancel(Entity targetEntity) {
        targetEntity.adjustments.adjustWeapon(weaponType, attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_Weapon";
    }

    @Override
    public String getTargetName() {
        // Builds a key of WeaponType_ followed by the enum constant name. Throws
        // NullPointerException if weaponType was never set.
        return "WeaponType_"+weaponType.name();
    }

    @Override
    public String getAttributeName() {
        return "WeaponAdjustmentType_"+attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }

}
