/*
 * Overwrites a weapon's ambushAngle with this effect's serialized string at item creation. The
 * random source is not used, and showInTooltip always returns false.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.buffs.items.OnCreateBuffEffect;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class AdjustAmbushAngleBuff implements OnCreateBuffEffect {

    @JsonSerialize
    String ambushAngle;

    public void onCreate(Item item, RandomNumbers randomNumbers) {
        if(!(item instanceof Weapon)){
            // A non-weapon item is reported to the log with this effect's class name and the item
            // id.
            PulpHero.log.error("Trying to apply weapon buff effect {} to non-weapon {}", getClass().getSimpleName(), item.itemId);
        }
        Weapon weapon = (Weapon)item;

        weapon.ambushAngle = ambushAngle;
    }

    @Override
    public boolean showInTooltip() {
        return false;
    }

}
