/*
 * Multiplies one weapon attribute, or both damage bounds, by a random factor at item creation and
 * keeps the change in whole percent for getAttributeAmount. The factor is 1 plus a draw between
 * minVariance and maxVariance. When includeNegative is set, the draw is between -maxVariance and
 * maxVariance, and minVariance is ignored.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.buffs.items.OnCreateBuffEffect;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class RandomizeWeaponAttributeBuff implements OnCreateBuffEffect {

    @JsonSerialize(name = "attribute")
    public EntityAdjustments.WeaponAdjustmentType weaponAttribute;
    @JsonSerialize
    float minVariance;
    @JsonSerialize
    float maxVariance;
    @JsonSerialize
    boolean includeNegative = false;

    /**
     * Holds the percentage from the last onCreate call and stays 0 until onCreate runs.
     */
    public int adjustment = 0;

    public void onCreate(Item item, RandomNumbers random) {
        if(!(item instanceof Weapon)){
            PulpHero.log.error("Trying to apply weapon buff effect {} to non-weapon {}", getClass().getSimpleName(), item.itemId);
        }
        Weapon weapon = (Weapon)item;

        float randomVariance = 1;
        if(includeNegative){
            randomVariance += random.nextFloat(-maxVariance, maxVariance);
        }else{
            randomVariance += random.nextFloat(minVariance, maxVariance);
        }
        adjustment = (int)((randomVariance-1)*100);

        Weapon.WeaponAttribute attribute = weaponAttribute.getWeaponAttribute();
        if(attribute != null){
            // The attribute is replaced by its rounded scaled value, so 40 with a factor of 1.25
            // becomes 50.
            weapon.setItemAttribute(attribute, Math.round(weapon.getItemAttribute(attribute) * randomVariance));
        }
        else if(weaponAttribute == EntityAdjustments.WeaponAdjustmentType.Damage){
            // Integer division floors the midpoint: min 10 and max 15 give 12. A factor of 1.25
            // then adds round(15.0)-12=3 to each bound, so damage becomes 13 to 18.
            int average = (weapon.getItemAttribute(Weapon.WeaponAttribute.MinDamage) + weapon.getItemAttribute(Weapon.WeaponAttribute.MaxDamage))/2;
            int adjustmentAmount = Math.round(average * randomVariance) - average;
            weapon.adjustItemAttribute(Weapon.WeaponAttribute.MinDamage, adjustmentAmount);
            weapon.adjustItemAttribute(Weapon.WeaponAttribute.MaxDamage, adjustmentAmount);
        }
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_RndWeaponAttributeAdjustment";
    }

    @Override
    public String getAttributeName() {
        return "WeaponAdjustmentType_" + weaponAttribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return adjustment;
    }
}
