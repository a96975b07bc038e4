package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.i18n.I18NGroup;

public class ChangeStatEffect implements EventAttributeChange {

    @JsonSerialize
    public Entity.EntityAttribute attribute;

    @JsonSerialize
    public int amount;

    @Override
    public void apply(Entity target) {
        boolean wasAlive = target.getAttribute(Entity.EntityAttribute.CurrentHealth) > 0;
        target.adjustAttribute(attribute, amount);

        //Special check: If the unit is KO, enqueue its KO commands and refresh the KO counter
        if(attribute == Entity.EntityAttribute.CurrentHealth && wasAlive && target.getAttribute(Entity.EntityAttribute.CurrentHealth) <= 0) {
            // Only a health change that takes a living unit to zero or below queues KO commands. Other attributes
            // never trigger KO here.
            Queries.getExplorationSimulation().enqueueCommand(Queries.command.getExplorationKOCommandsForEntity(target));
            // The counter is refreshed right away, while the KO commands are only queued.
            PulpHero.context.explorationScene.explorationUI.refreshKOCounter();
        }
    }

    @Override
    public String getDescription() {
        // The key is CharacterStats_ plus the enum name. For example, amount 5 gives "+5
        // <localized stat>".
        String prefix = amount > 0 ? "+" : "-";
        String attributeName = I18NGroup.GameUI.localize("CharacterStats_" + attribute.toString());
        return prefix + Math.abs(amount) + " " + attributeName;
    }

    @Override
    public boolean canApply() {
        return true;
    }

    @Override
    public EventEffect.EventEffectType getEffectType() { return EventEffect.EventEffectType.Entity; }
}
