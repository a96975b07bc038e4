/*
 * Behavior-tree condition that succeeds when an entity stands on the tile under the cursor and the
 * current party can see it. An empty tile or an unseen entity fails.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HoveringEnemyCondition extends Node {

    @Override
    public Node.NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        //get the entity at the position
        Entity entity = Queries.simulation.getEntityAtCurrentTile(scene);
        // This check comes first so the visibility query is never asked about a null entity.
        if (entity == null) return failure();
        //get if the current party can see the entity
        if (Queries.simulation.canCurrentPartySeeEntity(entity, true)) return success();
        return failure();
    }
}
