/*
 * Shifts a player-wide attribute by a signed amount during an event, in the exploration player
 * data rather than on any entity. canApply refuses a change that would push the attribute below
 * zero, and the description shows the amount with an explicit sign.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.i18n.I18NGroup;

public class ChangeResourceEffect implements EventAttributeChange {

    @JsonSerialize
    public ExplorationPlayer.PlayerAttribute attribute;

    @JsonSerialize
    public int amount;


    @Override
    public void apply(Entity target) {
        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
        playerData.adjustAttribute(attribute, amount);
    }

    @Override
    public String getDescription() {
        // Example: an amount of -3 gives the prefix "-", and Math.abs turns the amount into 3, so
        // the text reads "-3" followed by the localized attribute name.
        String prefix = amount > 0 ? "+" : "-";
        String attributeName = I18NGroup.GameUI.localize("EventEffect_" + attribute.name());
        return String.format("%s%d %s", prefix, Math.abs(amount), attributeName);
    }

    @Override
    public boolean canApply() {
        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
        // Example: an attribute at 2 with an amount of -3 sums to -1 and is refused, while a
        // result of exactly 0 is allowed.
        return playerData.getPlayerAttribute(attribute) + amount >= 0;
    }

    @Override
    public EventEffect.EventEffectType getEffectType() { return EventEffect.EventEffectType.Team; }
}
