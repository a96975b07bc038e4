/*
 * Takes one item with a given id out of the exploration player's inventory as a team-wide event
 * change. canApply requires the inventory to hold such an item first.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.i18n.I18NGroup;

public class RemoveItemEffect implements EventAttributeChange {

    @JsonSerialize
    public String itemId;

    @Override
    public void apply(Entity target) {
        // Removal goes by id against the shared inventory, so the target entity is not used.
        Queries.getExplorationSimulation().player.inventory.removeFirstItemWithId(itemId);
    }

    @Override
    public String getDescription() {
        Item item = Queries.simulation.getItemCloneById(itemId);
        // As in the item-received text, the item is passed to the UI text processor before the
        // string is localized.
        GameUITextProcessor.setItem(null, item, 1);
        return I18NGroup.GameUI.localize("EventEffect_ItemRemoved");
    }

    @Override
    public boolean canApply() {
        return Queries.getExplorationSimulation().player.inventory.containsItemWithId(itemId);
    }

    @Override
    public EventEffect.EventEffectType getEffectType() { return EventEffect.EventEffectType.Team; }
}
