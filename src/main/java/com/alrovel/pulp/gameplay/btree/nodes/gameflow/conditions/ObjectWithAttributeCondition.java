/*
 * Behavior-tree condition that scans the interactive objects at the last pointer position. It
 * succeeds as soon as any active object's container holds an active attribute of any class given
 * at construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ObjectWithAttributeCondition extends Node {
    private Class<? extends GameObjectAttribute>[] types;

    /**
     * The classes are passed as varargs. With none given, the inner loop never matches and every
     * run fails.
     */
    public ObjectWithAttributeCondition(Class<? extends GameObjectAttribute>... types){
        super();
        this.types = types;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Array<InteractiveGameObject> objects = Queries.simulation.getInteractiveGameObjectsAt(scene.lastPointerX, scene.lastPointerY);
        // An empty result fails at once.
        if (objects.size == 0) return failure();
        for (int i = 0; i < objects.size; i++){
            InteractiveGameObject object = objects.get(i);
            // Inactive objects are skipped whatever attributes they carry.
            if (object.isActive()){
                for (Class type : types){
                    if (object.getContainer().containsActiveAttribute(type)) return Node.NodeStatus.Success;
                }
            }
        }
        return Node.NodeStatus.Failure;
    }
}
