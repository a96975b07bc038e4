/*
 * Describes choosing a character at random and storing it under a variable name. It also holds a
 * useRestriction flag and a perkRestriction picked from the perk event effects list. The chosen
 * Entity is kept in an unserialized field with plain accessors.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.objects.Entity;

public class SelectRandomCharacterNode extends EventNode {
    @JsonSerialize
    @ObjectProperty(label = "Variable Name", sortIndex = 1)
    public String variableName;

    @JsonSerialize
    @ObjectProperty(label = "Use Restriction", sortIndex = 2)
    public boolean useRestriction = false;

    @JsonSerialize
    @ObjectProperty(label = "Perk Restriction", asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.PerkEventEffects), sortIndex = 3)
    public String perkRestriction;

    /**
     * Not serialized, but unlike SelectCharacterNode it is copied by getClone, so the clone refers
     * to the same Entity object.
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
        return "Select Random Character";
    }

    @Override
    public EventNode getClone() {
            SelectRandomCharacterNode node = new SelectRandomCharacterNode();

            node.bounds.set(bounds);

            // Links with toIndex -1 are dropped rather than copied into the clone.
            if (successConnection != null && successConnection.toIndex != -1) {
                node.successConnection = new EventConnection();
                node.successConnection.fromIndex = successConnection.fromIndex;
                node.successConnection.toIndex = successConnection.toIndex;
            }

            node.id = id;
            node.introNode = introNode;
            node.perkRestriction = perkRestriction;
            node.selectedEntity = selectedEntity;
            node.useRestriction = useRestriction;
            node.variableName = variableName;

            return node;
        }
}
