/*
 * Restores the grenade range display for the current unit, dropping any impact preview.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ResetGrenadeInfoAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameData.gameUI.clearHighlightedTilesLayer(1);
        // Both layers 1 and 0 are cleared before the range is redrawn from the grenade's
        // ThrowDistance.
        GameData.gameUI.clearHighlightedTilesLayer(0);
        Entity current = Queries.simulation.getCurrentUnit();
        GameData.gameUI.addGenericRangeHighlight(current, current.getGrenadeAttribute(Grenade.GrenadeAttribute.ThrowDistance), true);
        return success();
    }
}
