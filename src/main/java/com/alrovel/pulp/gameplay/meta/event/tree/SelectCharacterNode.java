/*
 * Names a character, picked from a drop-down of character IDs, and the variable it is stored
 * under. The matching Entity is set and read at run time through the accessors.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.objects.Entity;

public class SelectCharacterNode extends EventNode {
    @JsonSerialize
    @ObjectProperty(label = "Variable Name", sortIndex = 1)
    public String variableName;

    @JsonSerialize
    @ObjectProperty(label = "Character ID", sortIndex = 2,
            asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.CharacterIds))
    public String characterId;

    /**
     * Has no JsonSerialize annotation and is not copied by getClone, so a clone starts with null
     * here until setSelectedEntity is called.
     */
    private Entity selectedEntity;

    public void setSelectedEntity(Entity entity) {
        selectedEntity = entity;
    }

    public Entity getSelectedEntity() {
        return selectedEntity;
    }

    @Override
    public String getName() {
        return "Select Character";
    }

    @Override
    public EventNode getClone() {
        SelectCharacterNode node = new SelectCharacterNode();

        node.bounds.set(bounds);

        // Only a link with a real target, where toIndex is not -1, gets a new EventConnection copy
        // in the clone.
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }

        node.id = id;
        node.introNode = introNode;
        node.variableName = variableName;
        node.characterId = characterId;

        return node;
    }
}
