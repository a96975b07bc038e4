/*
 * Removes a perk, looked up by id, from one entity during an event. The description is the
 * localized perk name with a leading minus sign.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.i18n.I18NGroup;

public class RemovePerkEffect implements EventAttributeChange {

    @JsonSerialize
    public String perkId;

    @Override
    public void apply(Entity target) {
        // Acts on the given entity itself, so under a Party group it runs once for each member.
        target.removePerk(PulpHero.perks.getPerkById(perkId));
    }

    @Override
    public String getDescription() {
        Perk perk = PulpHero.perks.getPerkById(perkId);
        return "-" + I18NGroup.Perks.localize(perk.name);
    }

    @Override
    public boolean canApply() {
        return true;
    }

    @Override
    public EventEffect.EventEffectType getEffectType() { return EventEffect.EventEffectType.Entity; }
}
