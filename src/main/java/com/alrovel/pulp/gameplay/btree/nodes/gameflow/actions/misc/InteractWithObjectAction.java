/*
 * Makes the current unit interact, from its own tile, with an object under the pointer. It records
 * a "LastMove" marker, collects the interactive objects at the last pointer position and takes the
 * first active one carrying an active script-trigger, conditional-trigger or door attribute. The
 * interaction command comes from the command queries and is queued; failure is returned when the
 * pointer finds no objects or none qualifies.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.ConditionalInteractTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.DoorAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.InteractScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;

public class InteractWithObjectAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        // The marker is added before any check, so it is set even when this node then fails.
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMove");

        InteractiveGameObject targetObject = null;
        // Objects are scanned in list order and the first one with any of these attributes wins,
        // whichever attribute matched.
        Class[] types = { InteractScriptTriggerAttribute.class, ConditionalInteractTriggerAttribute.class, DoorAttribute.class };

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Array<InteractiveGameObject> objects = Queries.simulation.getInteractiveGameObjectsAt(scene.lastPointerX, scene.lastPointerY);
        if(objects.size == 0) {
            return failure();
        }
        // pick the first active object that has any of the interactive attributes
        for(int i = 0; i<objects.size; i++) {
            InteractiveGameObject object = objects.get(i);
            if(object.isActive()) {
                for(Class type : types) {
                    if(object.getContainer().containsActiveAttribute(type)) {
                        targetObject = object;
                        break;
                    }
                }
                // The inner break only leaves the attribute loop, so the object loop is left here
                // once a target is chosen.
                if(targetObject != null) break;
            }
        }

        if(targetObject == null) {
            return failure();
        }

        Entity current = Queries.simulation.getCurrentUnit();
        // The unit's current tile is passed as the position it interacts from.
        Queries.getTacticalSimulation().enqueueCommand(Queries.command.getInteractWithObjectCommand(current, current.tileX, current.tileY, targetObject));

        return success();
    }
}
