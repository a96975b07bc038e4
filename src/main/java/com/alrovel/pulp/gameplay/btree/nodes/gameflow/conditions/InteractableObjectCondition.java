/*
 * Behavior-tree condition that scans every interactive object at the last pointer position. It
 * succeeds on the first object that is itself active and that, according to the simulation, holds
 * an active interactable. Otherwise it fails.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;

public class InteractableObjectCondition extends Node {
    @Override
    public Node.NodeStatus run(GameEvent event) {
        //get all the objects under the pointer
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Array<InteractiveGameObject> objects = Queries.simulation.getInteractiveGameObjectsAt(scene.lastPointerX, scene.lastPointerY);
        // An empty result fails at once; the loop below would reach the same answer.
        if (objects.size == 0) return failure();
        for (int i = 0; i < objects.size; i++){
            InteractiveGameObject object = objects.get(i);
            if (object.isActive() && Queries.simulation.objectContainsActiveInteractable(object)) return Node.NodeStatus.Success;
        }
        return Node.NodeStatus.Failure;
    }
}
