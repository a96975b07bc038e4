/*
 * Sets a weapon's damageType to the configured DamageTypes value at item creation. For display, it
 * reports a fixed localisation id, an attribute name built from the type, and an amount of zero.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.buffs.items.OnCreateBuffEffect;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.damage.DamageTypes;

public class AdjustDamageTypeBuff implements OnCreateBuffEffect {

    @JsonSerialize
    DamageTypes damageType;

    @Override
    public void onCreate(Item item, RandomNumbers randomNumbers) {
        if(!(item instanceof Weapon)){
            PulpHero.log.error("Trying to apply weapon buff effect {} to non-weapon {}", getClass().getSimpleName(), item.itemId);
        }
        Weapon weapon = (Weapon)item;

        weapon.damageType = damageType;
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_AdjustDamageType";
    }

    @Override
    public String getAttributeName() {
        // The name is the prefix followed by the type's string form, so a type X gives
        // DamageType_X.
        return "DamageType_" + damageType;
    }

    @Override
    public int getAttributeAmount() {
        // A type swap carries no number, so the amount is always 0.
        return 0;
    }
}
