/*
 * Event node that hands out loot, named by a loot template or a loot group template, or taken from
 * the encounter when the flag is set.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;

public class LootNode extends EventNode {
    @JsonSerialize
    @ObjectProperty(label = "Loot Template")
    public String lootTemplate;

    @JsonSerialize
    @ObjectProperty(label = "Loot Group Template")
    public String lootGroupTemplate;

    /**
     * Serialized but, unlike the two template fields, carries no ObjectProperty annotation.
     */
    @JsonSerialize
    public boolean inheritLootFromEncounter = false;

    public LootNode() { }

    @Override
    public String getName() {
        return "Loot";
    }

    @Override
    public EventNode getClone() {
        LootNode node = new LootNode();
        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.introNode = introNode;
        node.lootTemplate = lootTemplate;
        node.lootGroupTemplate = lootGroupTemplate;
        node.inheritLootFromEncounter = inheritLootFromEncounter;
        return node;
    }
}
