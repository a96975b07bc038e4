/*
 * Succeeds when the entity on the scene's current tile has a CurrentHealth that differs from its
 * Health attribute. An empty tile fails, and so does an entity whose two values match.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitTargetDamagedCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity target = Queries.simulation.getEntityAtCurrentTile(scene);

        // An empty tile gives no target to inspect.
        if (target == null) {
            return failure();
        }

        // Only exact equality counts as undamaged; any other value, such as 7 of 10, passes.
        if (target.getAttribute(Entity.EntityAttribute.CurrentHealth) == target.getAttribute(Entity.EntityAttribute.Health)) {
            return failure();
        }

        return success();
    }

}
