/*
 * Behavior-tree condition that succeeds when the current unit may use a medkit on the entity under
 * the cursor. The range and eligibility rules belong to Queries.entities.canEntityUseMedkitOn.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MedkitDistanceCondition extends Node{
    @Override
    public Node.NodeStatus run(GameEvent event) {
        //get the entity at the cursor
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        // This is null on an empty tile and is passed on without a check.
        Entity entity = Queries.simulation.getEntityAtCurrentTile(scene);
        if (Queries.entities.canEntityUseMedkitOn(currentUnit, entity)) return success();
        return failure();
    }
}
