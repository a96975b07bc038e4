/*
 * Captures the saved state of one exploration event: its id, its seed, and the changeable fields
 * of its encounter, loot and merchant nodes, each paired to a node by id. The tree structure
 * itself is not stored. The event-based constructor copies those fields out of a live tree.
 * findEventCloned rebuilds a fresh copy of the event definition from the id and saved seed, then
 * writes the saved values back onto the nodes with the same ids.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.LootNode;
import com.alrovel.pulp.gameplay.meta.event.tree.MerchantNode;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;

@JsonSerializable
public class ExplorationEventSerializeData {

    @JsonSerialize public String eventId;
    @JsonSerialize public long[] eventSeed;

    /**
     * Each entry matches a tree node through its id field and is applied only if that node has the
     * expected class.
     */
    @JsonSerialize(array = @JsonArray(EncounterNodeData.class)) public Array<EncounterNodeData> encounterNodes;
    @JsonSerialize(array = @JsonArray(LootNodeData.class)) public Array<LootNodeData> lootNodes;
    @JsonSerialize(array = @JsonArray(MerchantNodeData.class)) public Array<MerchantNodeData> merchantNodes;

    @JsonSerializable
    public static class EncounterNodeData {
        @JsonSerialize public int id;

        @JsonSerialize public String formationId;
        @JsonSerialize public String lootDropGroup;
    }

    @JsonSerializable
    public static class LootNodeData {
        @JsonSerialize public int id;
        @JsonSerialize public boolean inheritLootFromEncounter;
        @JsonSerialize public String lootTemplate;
    }

    @JsonSerializable
    public static class MerchantNodeData {
        @JsonSerialize public int id;
        @JsonSerialize public String lootboxId, lootGroupTemplate;
        /**
         * Null when the merchant node had no item list. On load, a null list leaves the rebuilt
         * node's items as the clone had them.
         */
        @JsonSerialize(createIfNull = false) public Array<ItemSlotSerializeData> items;
    }

    /**
     * Gives a two-slot seed and empty, non-null lists, so the event constructor can add entries
     * and findEventCloned can loop over them without null checks.
     */
    public ExplorationEventSerializeData() {
        eventSeed = new long[2];
        encounterNodes = new Array<>(0);
        lootNodes = new Array<>(0);
        merchantNodes = new Array<>(0);
    }

    public ExplorationEventSerializeData(ExplorationEvent event) {
        // Runs the no-argument constructor first so the seed array and lists exist before any
        // field is copied.
        this();
        this.eventId = event.eventId;
        this.eventSeed[0] = event.eventSeed[0];
        this.eventSeed[1] = event.eventSeed[1];

        // Each node type is gathered by its own search and cast to that type before its fields are
        // copied.
        Array<EventNode> nodes = event.eventTree.findEventNodesOfType(EncounterNode.class);
        for(EventNode node : nodes) {
            EncounterNode encounterNode = (EncounterNode)node;
            EncounterNodeData entry = new EncounterNodeData();
            entry.id = encounterNode.id;
            entry.formationId = encounterNode.formationId;
            entry.lootDropGroup = encounterNode.lootDropGroup;
            encounterNodes.add(entry);
        }

        nodes = event.eventTree.findEventNodesOfType(LootNode.class);
        for(EventNode node : nodes) {
            LootNode lootNode = (LootNode)node;
            LootNodeData entry = new LootNodeData();
            entry.id = lootNode.id;
            entry.inheritLootFromEncounter = lootNode.inheritLootFromEncounter;
            entry.lootTemplate = lootNode.lootTemplate;
            lootNodes.add(entry);
        }

        nodes = event.eventTree.findEventNodesOfType(MerchantNode.class);
        for(EventNode node : nodes) {
            MerchantNode merchantNode = (MerchantNode)node;
            MerchantNodeData entry = new MerchantNodeData();
            entry.id = merchantNode.id;
            entry.lootboxId = merchantNode.lootboxId;
            entry.lootGroupTemplate = merchantNode.lootGroupTemplate;
            if(merchantNode.items != null) {
                // The snapshot receives a new ItemSlotSerializeData built from each item instead
                // of holding the node's own instances.
                entry.items = new Array<>(merchantNode.items.size);
                for (ItemSlotSerializeData item : merchantNode.items) {
                    entry.items.add(new ItemSlotSerializeData(item));
                }
            }
            merchantNodes.add(entry);
        }
    }

    /**
     * Throws when no event with this id can be found. An entry whose id gives a node of another
     * class is logged and skipped, and so is an id that gives null, since instanceof is false for
     * null. The rest of the entries still load.
     */
    public ExplorationEvent findEventCloned() {
        // Passing the saved seed gives the rebuilt event the seed it had when saved.
        ExplorationEvent event = ExplorationEvents.findEventCloned(this.eventId, this.eventSeed);
        if(event == null) {
            throw new GdxRuntimeExceptionWithLog(PulpHero.log, "failed to create event {} from save", eventId);
        }
        for(EncounterNodeData entry : encounterNodes) {
            EventNode node = event.eventTree.getNodeFromId(entry.id);
            if(node instanceof EncounterNode == false) {
                PulpHero.log.error("event node type mismatch!");
                continue;
            }
            EncounterNode eNode = (EncounterNode)node;
            eNode.formationId = entry.formationId;
            eNode.lootDropGroup = entry.lootDropGroup;
        }
        for(LootNodeData entry : lootNodes) {
            EventNode node = event.eventTree.getNodeFromId(entry.id);
            if(node instanceof LootNode == false) {
                PulpHero.log.error("event node type mismatch!");
                continue;
            }
            LootNode lNode = (LootNode)node;
            lNode.inheritLootFromEncounter = entry.inheritLootFromEncounter;
            lNode.lootTemplate = entry.lootTemplate;
        }
        for(MerchantNodeData entry : merchantNodes) {
            EventNode node = event.eventTree.getNodeFromId(entry.id);
            if(node instanceof MerchantNode == false) {
                PulpHero.log.error("event node type mismatch!");
                continue;
            }
            MerchantNode mNode = (MerchantNode)node;
            mNode.lootboxId = entry.lootboxId;
            mNode.lootGroupTemplate = entry.lootGroupTemplate;
            if(entry.items != null) {
                // The node gets a new list of new items, so it does not share objects with this
                // snapshot.
                mNode.items = new Array<>(entry.items.size);
                for (ItemSlotSerializeData item : entry.items) {
                    mNode.items.add(new ItemSlotSerializeData(item));
                }
            }
        }
        return event;
    }
}
