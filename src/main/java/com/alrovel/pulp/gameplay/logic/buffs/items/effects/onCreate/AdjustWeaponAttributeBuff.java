/*
 * Adds a random or percentage-based amount to one weapon attribute at item creation and reports it
 * for display. onCreate maps the adjustment type to one weapon attribute, or for Damage shifts
 * MinDamage and MaxDamage together. The drawn value is stored in amount, so getAttributeAmount
 * reflects the last onCreate call unless percentage is set.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.buffs.items.OnCreateBuffEffect;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class AdjustWeaponAttributeBuff implements OnCreateBuffEffect {

    @JsonSerialize(name = "attribute")
    public EntityAdjustments.WeaponAdjustmentType weaponAttribute;
    @JsonSerialize
    int minAmount;
    @JsonSerialize
    int maxAmount;
    @JsonSerialize
    public float percentage = 0f;

    public int amount;

    public void onCreate(Item item, RandomNumbers randomNumbers) {
        if(!(item instanceof Weapon)){
            PulpHero.log.error("Trying to apply weapon buff effect {} to non-weapon {}", getClass().getSimpleName(), item.itemId);
        }
        Weapon weapon = (Weapon)item;


        Weapon.WeaponAttribute attribute = weaponAttribute.getWeaponAttribute();
        if(attribute != null){
            // With percentage 0.25 and a current value of 40, both bounds become round(10.0)=10.
            if(percentage != 0) {
                minAmount = Math.round(weapon.getItemAttribute(attribute) * percentage);
                maxAmount = minAmount;
            }
            amount = randomNumbers.nextInt(minAmount, maxAmount);
            weapon.adjustItemAttribute(attribute, amount);
        }
        else if(weaponAttribute == EntityAdjustments.WeaponAdjustmentType.Damage){
            if(percentage != 0) {
                // Damage uses the rounded midpoint of the range: min 10 and max 15 give
                // round(12.5)=13, and percentage 0.2 then gives round(2.6)=3 for both bounds.
                int avgDamage = Math.round((weapon.getItemAttribute(Weapon.WeaponAttribute.MinDamage) + weapon.getItemAttribute(Weapon.WeaponAttribute.MaxDamage)) / 2f);
                minAmount = Math.round(avgDamage * percentage);
                maxAmount = minAmount;
            }
            amount = randomNumbers.nextInt(minAmount, maxAmount);
            // The same amount goes to both ends, so the gap between min and max damage is kept.
            weapon.adjustItemAttribute(Weapon.WeaponAttribute.MinDamage, amount);
            weapon.adjustItemAttribute(Weapon.WeaponAttribute.MaxDamage, amount);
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
        // Percentage effects report whole percent, so 0.25 gives 25, rather than the drawn amount.
        if(percentage != 0)
            return (int)(percentage * 100);
        return amount;
    }
}
