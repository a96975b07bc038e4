/*
 * Perk effect that shifts one misc skill of an entity by a fixed amount through its adjustments,
 * undoes it with the negated amount, and builds its tooltip keys from the skill.
 */
package com.alrovel.pulp.gameplay.logic.perks.effects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AdjustMiscSkillEffect implements PerkEffect {
    @JsonSerialize
    public int amount;
    @JsonSerialize
    public MiscSkillBalancing.SkillType attribute;

    /**
     * Leaves attribute null and amount 0 until the fields are filled in.
     */
    public AdjustMiscSkillEffect() {
    }

    public AdjustMiscSkillEffect(MiscSkillBalancing.SkillType attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public void apply(Entity target) {
        target.adjustments.adjustMiscSkill(attribute, amount);
    }

    @Override
    public void cancel(Entity target) {
        // Adding -amount undoes apply, e.g. +3 then -3, so each cancel pairs with an earlier apply
        // on the same target.
        target.adjustments.adjustMiscSkill(attribute, -amount);
    }

    @Override
    public String getLocaId() {
        return "ActionDescription_" + attribute;
    }

    @Override
    public String getAttributeName() {
        return "Action_" + attribute.name();
    }

    @Override
    public int getAttributeAmount() {
        return amount;
    }
}
