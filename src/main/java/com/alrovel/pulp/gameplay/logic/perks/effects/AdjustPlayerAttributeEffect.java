/*
 * Changes the player-attribute adjustment stored on the entity's adjustments by amount for one
 * player attribute; cancel passes the negated amount so the two calls net zero. The attribute enum
 * comes from the exploration player type, but the change goes through the entity passed in.
 * getAttributeName prefixes PlayerAttribute_ to the constant name and requires attribute set.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AdjustPlayerAttributeEffect implements PerkEffect {

    @JsonSerialize
    public int amount;

    @JsonSerialize
    public ExplorationPlayer.PlayerAttribute attribute;

    public AdjustPlayerAttributeEffect() {
    }

    public AdjustPlayerAttributeEffect(ExplorationPlayer.PlayerAttribute attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustPlayerAttribute(attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        target.adjustments.adjustPlayerAttribute(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "PerkEffect_Attribute_PlayerAttribute";
    }

    @Override
    public String getAttributeName() {
        return "PlayerAttribute_" + attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
