/*
 * Event tree node describing an encounter: the generator, an optional core-module generator with
 * its toggle, an optional post-encounter generator, the formation ID and group, the loot drop
 * group, the drop zone level and the difficulty. All fields are serialized, and all but
 * lootDropGroup and difficulty are also exposed as labeled editor properties. getClone copies
 * every field, and onJsonRead adjusts the drop zone after loading.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.game.scene.CollisionLayerData;

public class EncounterNode extends EventNode {

    @JsonSerialize
    @ObjectProperty(label = "Generator", sortIndex = 1, asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.Generators))
    public String generatorName;

    @JsonSerialize
    @ObjectProperty(label = "Use core module generator", sortIndex = 2)
    public boolean useCoreGenerator = false;

    @JsonSerialize
    @ObjectProperty(label = "Core module generator", sortIndex = 3, asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.Generators))
    public String coreGeneratorName;

    @JsonSerialize
    @ObjectProperty(label = "Post Encounter generator", sortIndex = 4, asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.Generators, addNoneOption = true))
    public String postEncounterGeneratorName;

    @JsonSerialize
    @ObjectProperty(label = "Formation ID", sortIndex = 6)
    public String formationId;

    @JsonSerialize
    public String lootDropGroup;

    @JsonSerialize
    @ObjectProperty(label = "Formation Group", sortIndex = 7)
    public String formationGroup;

    /**
     * Defaults to Level0; a loaded Level2 value is replaced in onJsonRead.
     */
    @JsonSerialize
    @ObjectProperty(label = "DropZone Level", sortIndex = 5)
    public CollisionLayerData.DropZoneType dropZoneLevel = CollisionLayerData.DropZoneType.Level0;

    /**
     * Set when the event is placed on the map: the adventure's difficulty plus the enemy strength
     * picked for it.
     */
    @JsonSerialize
    public float difficulty;

    @Override
    public String getName() {
        return "Encounter";
    }

    @Override
    public EventNode getClone() {
        EncounterNode node = new EncounterNode();

        node.bounds.set(bounds);

        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }

        node.id = id;
        node.introNode = introNode;
        node.generatorName = generatorName;
        node.useCoreGenerator = useCoreGenerator;
        node.postEncounterGeneratorName = postEncounterGeneratorName;
        node.coreGeneratorName = coreGeneratorName;
        node.formationId = formationId;
        node.lootDropGroup = lootDropGroup;
        node.formationGroup = formationGroup;
        node.dropZoneLevel = dropZoneLevel;
        // Difficulty is copied too, so a clone keeps the value already set when the event was
        // placed.
        node.difficulty = difficulty;

        return node;
    }

    //Converts a level 2 drop zone to level 1
    @Override
    public void onJsonRead() {
        // The base hook runs first; the mapping then applies on every read, so a node read from
        // JSON never keeps Level2, whatever the saved data holds.
        super.onJsonRead();

        if (dropZoneLevel == CollisionLayerData.DropZoneType.Level2)
            dropZoneLevel = CollisionLayerData.DropZoneType.Level1;
    }
}
