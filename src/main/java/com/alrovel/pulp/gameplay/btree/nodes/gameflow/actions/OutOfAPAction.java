/*
 * Shows a black "No AP" info text above the current unit and reports success; the node only
 * notifies and changes no simulation state.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions;

import com.badlogic.gdx.graphics.Color;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.InfoText;

public class OutOfAPAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        Entity current = Queries.simulation.getCurrentUnit();
        // The text is anchored 35 units above the unit's position.
        GameData.gameUI.addInfoText(new InfoText("No AP", 5f, current.x, current.y + 35, Color.BLACK));
        return success();
    }
}
