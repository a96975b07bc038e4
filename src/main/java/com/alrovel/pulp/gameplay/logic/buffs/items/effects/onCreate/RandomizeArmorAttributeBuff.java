/*
 * Scales an armor's armorAmount by a random factor at item creation and records the change in
 * percent for display. The factor is 1 plus a draw up to variance, which can fall below 1 only
 * when includeNegative is set. Only ArmorAmountUnmodified changes the armor. For any other
 * attribute, only the percentage is recorded.
 */
package com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.buffs.items.OnCreateBuffEffect;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.objects.Item;

public class RandomizeArmorAttributeBuff implements OnCreateBuffEffect {

    @JsonSerialize(name = "attribute")
    EntityAdjustments.ArmorAdjustmentType armorAttribute;
    @JsonSerialize
    float variance;
    @JsonSerialize
    boolean includeNegative = false;

    /**
     * Set by onCreate and returned by getAttributeAmount, so it stays 0 until onCreate has run.
     */
    private int adjustment;

    public void onCreate(Item item, RandomNumbers random) {
        if(!(item instanceof Armor)){
            PulpHero.log.error("Trying to apply armor buff effect {} to non-armor {}", getClass().getSimpleName(), item.itemId);
        }
        Armor armor = (Armor)item;

        float randomVariance = 1;
        if(includeNegative){
            randomVariance += random.nextFloat(-variance, variance);
        }else{
            randomVariance += random.nextFloat(0, variance);
        }
        // With variance 0.25 and a drawn factor of 0.75, adjustment is (int)(-25.0)=-25. The cast
        // truncates toward zero.
        adjustment = (int)((randomVariance-1)*100);

        Armor.ArmorAttribute attribute = armorAttribute.getArmorAttribute();
        if(attribute == Armor.ArmorAttribute.ArmorAmountUnmodified){
            // An armorAmount of 40 with a factor of 0.75 rounds to 30, and reset() runs after the
            // new amount is stored.
            armor.armorAmount = Math.round(armor.armorAmount * randomVariance);
            armor.reset();
        }
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_RndArmorAttributeAdjustment";
    }

    @Override
    public String getAttributeName() {
        return "ArmorAdjustmentType_" + armorAttribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return adjustment;
    }
}
