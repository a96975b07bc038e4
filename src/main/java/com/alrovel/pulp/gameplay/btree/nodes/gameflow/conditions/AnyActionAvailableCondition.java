/*
 * Behavior-tree condition that asks Queries.entities.canEntityDoAnyAction whether a chosen entity
 * can still act. The constructor picks where that entity comes from: a fixed index into the human
 * party's members, the current unit, or the entity on the tile under the cursor.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AnyActionAvailableCondition extends Node{
    private boolean useCurrent;
    /**
     * The value -1 means no index was given. Any other value takes precedence over useCurrent.
     */
    private int entityIndex = -1;

    public AnyActionAvailableCondition(){
        this(true);
    }

    public AnyActionAvailableCondition(boolean useCurrent){
        super();
        this.useCurrent = useCurrent;
    }

    /**
     * This constructor leaves useCurrent false, so passing -1 here falls through to the
     * tile-under-cursor branch.
     */
    public AnyActionAvailableCondition(int entityIndex){
        super();
        this.entityIndex = entityIndex;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity;
        if (entityIndex != -1) entity = Queries.simulation.getHumanParty().getMembers().get(entityIndex);
        else if (useCurrent) entity = Queries.simulation.getCurrentUnit();
        else {entity = Queries.simulation.getEntityAtCurrentTile(scene);}
        // When there is no selected unit or the tile is empty, the node fails instead of passing
        // null on.
        if (entity == null) return failure();
        return (Queries.entities.canEntityDoAnyAction(entity) ? Node.NodeStatus.Success : Node.NodeStatus.Failure);
    }
}
