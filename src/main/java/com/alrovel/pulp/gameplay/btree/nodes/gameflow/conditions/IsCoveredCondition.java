/*
 * Succeeds when the current unit's own tile shows cover, judged by whether that tile's CoverInfo
 * has any entries in coverDisplay.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.CoverInfo;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class IsCoveredCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().getGameScene();
        Entity current = Queries.simulation.getCurrentUnit();

        // Cover is read at the unit's own tile coordinates, not at the cursor tile, so it
        // describes where the unit stands.
        CoverInfo coverInfo = Queries.simulation.getCoverInfoAtTile(current.tileX, current.tileY);

        // An empty coverDisplay is treated as no cover at all.
        if (coverInfo.coverDisplay.size > 0) {
            return success();
        }

        return failure();
    }

}
