/*
 * Adds a perk, looked up by id, to one entity during an event, and describes the change by the
 * perk's localized name.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.i18n.I18NGroup;

public class AddPerkEffect implements EventAttributeChange {

    @JsonSerialize
    public String perkId;

    @Override
    public void apply(Entity target) {
        // The perk goes onto the given entity itself, which is why this change is typed Entity
        // and, under a Party group, runs once for each member.
        target.addPerk(PulpHero.perks.getPerkById(perkId));
    }

    @Override
    public String getDescription() {
        Perk perk = PulpHero.perks.getPerkById(perkId);
        return I18NGroup.Perks.localize(perk.name);
    }

    @Override
    public boolean canApply() {
        return true;
    }

    @Override
    public EventEffect.EventEffectType getEffectType() {
        return EventEffect.EventEffectType.Entity;
    }
}
