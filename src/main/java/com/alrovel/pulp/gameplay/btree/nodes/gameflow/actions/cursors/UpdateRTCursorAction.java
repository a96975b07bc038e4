/*
 * Sets the real-time cursor from what lies under the pointer. An entity on the hovered tile wins
 * first, then the pointer being over the UI, then an active interactive object, then a tile the
 * current unit can walk to. Anything else shows the blocked cursor. Unlike the turn-based and item
 * modes, it does not turn the unit's facing. Every path returns failure().
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.context.ContextWindowTextData;
import com.alrovel.pulp.graphics.resources.Cursors;

public class UpdateRTCursorAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // The object is found from the pointer's position, while the entity is found from the
        // hovered tile.
        InteractiveGameObject<?> object = Queries.simulation.getInteractiveGameObjectAt(scene.lastPointerX, scene.lastPointerY);
        Entity current = Queries.simulation.getCurrentUnit();
        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);
        if( hover != null )
        {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearContextWindow();
        }else if(Queries.graphics.isMouseOverUI())
        {
            // Over the UI only the cursor is reset; the context window keeps its contents.
            Cursors.set(Cursors.ARROW);
        }else if(object != null && object.isActive()) {
            if(object != null){
                // An active object without an active interactable gets the plain arrow and an
                // empty context window.
                if(Queries.simulation.objectContainsActiveInteractable(object)){
                    Cursors.set(Cursors.ARROW_INVESTIGATE);
                    scene.gameUI.setContextWindow(new ContextWindowTextData("cursor.interact"));
                }else
                {
                    Cursors.set(Cursors.ARROW);
                    scene.gameUI.clearContextWindow();
                }
            }

        } else if(current != null
                && Queries.entities.canEntityWalkTo(current, scene.lastTileX, scene.lastTileY, 999)) {
                // The walk check passes 999 where the turn-based action passes its tile bonus. A
                // null `current` falls through to the blocked branch.
                Cursors.set(Cursors.ARROW_MOVE);
                scene.gameUI.clearContextWindow();
        } else
        {
            Cursors.set(Cursors.ARROW_BLOCKED);
            scene.gameUI.clearContextWindow();
        }

        // A failure status is returned on every path.
        return failure();
    }
}
