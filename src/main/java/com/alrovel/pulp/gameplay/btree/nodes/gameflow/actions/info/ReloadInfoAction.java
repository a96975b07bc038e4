/*
 * Shows an "OUT OF AMMO" info text near the current unit and always succeeds.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.badlogic.gdx.graphics.Color;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.InfoText;

public class ReloadInfoAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        // The text is anchored at the unit's position, offset by -35 on x and +35 on y.
        GameData.gameUI.addInfoText(new InfoText("OUT OF AMMO", 3.5f, currentUnit.x - 35f, currentUnit.y + 35f, Color.BLACK));
        return success();
    }
}
