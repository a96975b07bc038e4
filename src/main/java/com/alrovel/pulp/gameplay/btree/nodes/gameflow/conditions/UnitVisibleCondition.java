/*
 * Succeeds when an entity stands on the current tile and the current unit can see it according to
 * Queries.entities.canEntitySeeEntity; the event is ignored.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitVisibleCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity unit = Queries.simulation.getEntityAtCurrentTile(scene);
        // Fetched before the null check but used only after it.
        Entity current = Queries.simulation.getCurrentUnit();

        // An empty tile fails before the visibility query, so canEntitySeeEntity is never handed a
        // null target.
        if (unit == null) {
            return failure();
        }

        // the unit under the cursor must be visible to the current unit
        if (!Queries.entities.canEntitySeeEntity(current, unit)) {
            return failure();
        }

        return success();
    }
}
