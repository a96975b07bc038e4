/*
 * Copies this effect's serialized spread string into the weapon's tileSpread field at item
 * creation, replacing the old value. The random source is not used, and showInTooltip always
 * returns false.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.buffs.items.OnCreateBuffEffect;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class AdjustBurstFireSpreadBuff implements OnCreateBuffEffect {

    @JsonSerialize
    String spread;

    public void onCreate(Item item, RandomNumbers randomNumbers) {
        if(!(item instanceof Weapon)){
            // Non-weapon items are logged as errors, naming this effect class and the item id.
            PulpHero.log.error("Trying to apply weapon buff effect {} to non-weapon {}", getClass().getSimpleName(), item.itemId);
        }
        Weapon weapon = (Weapon)item;

        weapon.tileSpread = spread;
    }

    @Override
    public boolean showInTooltip() {
        return false;
    }

}
