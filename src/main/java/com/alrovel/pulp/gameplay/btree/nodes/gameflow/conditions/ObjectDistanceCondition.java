/*
 * Behavior-tree condition that succeeds when the interactive object at the last pointer position
 * is exactly the given tile distance from the current unit, as measured by
 * Queries.tiles.getTileDistance.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ObjectDistanceCondition extends Node {
    private int distance;

    public ObjectDistanceCondition(int distance){
        super();
        this.distance = distance;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        InteractiveGameObject object = Queries.simulation.getInteractiveGameObjectAt(scene.lastPointerX, scene.lastPointerY);
        // If no object is under the pointer, the node fails before any distance is computed.
        if (object == null) return failure();
        Entity unit = Queries.simulation.getCurrentUnit();
        int d = Queries.tiles.getTileDistance(unit.tileX, unit.tileY, object.getTileCoordinates().x, object.getTileCoordinates().y);
        // This is an exact match, not a maximum: with distance 1, an object 2 tiles away fails.
        return d == distance ? Node.NodeStatus.Success : Node.NodeStatus.Failure;
    }
}
