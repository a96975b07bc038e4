/*
 * Succeeds when a chosen entity's state equals the state given at construction. The one-argument
 * constructor leaves characterIndex at -1, so run inspects the entity on the scene's current tile.
 * The two-argument form inspects a current-party member by index instead.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitStateCondition extends Node
{
    private Entity.EntityState state;
    /**
     * A value of -1 means no party index was supplied; any other value is used as an index into
     * getMembers.
     */
    private int characterIndex = -1;

    public UnitStateCondition(Entity.EntityState state)
    {
        this.state = state;
    }

    public UnitStateCondition(Entity.EntityState state, int characterIndex)
    {
        this.state = state;
        this.characterIndex = characterIndex;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity entity = null;
        if(characterIndex != -1)
            entity = Queries.simulation.getCurrentParty().getMembers().get(characterIndex);
        else
            entity = Queries.simulation.getEntityAtCurrentTile(scene);


        // A null entity, such as an empty current tile, fails before its state is read.
        if (entity == null)
            return failure();
        else
            return entity.state == state ? NodeStatus.Success : NodeStatus.Failure;
    }
}
