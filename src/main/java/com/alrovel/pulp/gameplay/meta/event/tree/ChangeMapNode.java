/*
 * Event tree node naming the adventure to switch to and the sector configuration type to start in,
 * which defaults to Start; both fields are serialized and edited as properties.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.meta.adventure.SectorConfiguration;

public class ChangeMapNode extends EventNode {

    public enum StartNodeType {

    }

    @JsonSerialize
    @ObjectProperty(label = "Adventure", sortIndex = 1, asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.Adventures))
    public String adventureId;

    @JsonSerialize
    @ObjectProperty(label = "Start Type", sortIndex = 2)
    public SectorConfiguration.SectorConfigurationType startType = SectorConfiguration.SectorConfigurationType.Start;

    @Override
    public String getName() {
        return "ChangeMap";
    }

    @Override
    public EventNode getClone() {
        ChangeMapNode node = new ChangeMapNode();

        node.bounds.set(bounds);

        // The clone copies the adventure ID and start type with the common node data; an
        // unassigned connection (toIndex -1) is not copied, leaving the clone's connection null.
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }

        node.id = id;
        node.introNode = introNode;
        node.adventureId = adventureId;
        node.startType = startType;

        return node;
    }


}
