/*
 * Gives one copy of an item, looked up by id, to the exploration player's inventory as a team-wide
 * event change. canApply and apply run the same capacity check, so apply adds nothing when the
 * inventory cannot take the item.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.i18n.I18NGroup;

public class AddItemEffect implements EventAttributeChange {

    @JsonSerialize
    public String itemId;

    @Override
    public void apply(Entity target) {
        // The item is looked up by id on every call, and the target entity is ignored because the
        // item goes to the shared player inventory.
        Item item = Queries.simulation.getItemCloneById(itemId);

        if(Queries.getExplorationSimulation().player.inventory.canTakeItem(item, 1)) {
            Queries.getExplorationSimulation().player.inventory.addItem(item, 1);
        }
    }

    @Override
    public String getDescription() {
        Item item = Queries.simulation.getItemCloneById(itemId);
        // The item and a count of one are passed to the UI text processor before the localized
        // text is fetched.
        GameUITextProcessor.setItem(null, item, 1);
        return I18NGroup.GameUI.localize("EventEffect_ItemReceived");
    }

    @Override
    public boolean canApply() {
        Item item = Queries.simulation.getItemCloneById(itemId);
        return Queries.getExplorationSimulation().player.inventory.canTakeItem(item, 1);
    }

    @Override
    public EventEffect.EventEffectType getEffectType() { return EventEffect.EventEffectType.Team; }

}
