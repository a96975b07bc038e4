/*
 * Marks a tile as a target when it holds a living entity of a different type from the agent,
 * setting score 1 and rank 0; any other tile gets score 0 and rank -1. Both values are reset at
 * the start of every think call, so getRank reflects only the most recent tile. getClone copies
 * only the base fields, leaving the rank at its default until the clone thinks.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HasEnemyConsideration extends AIWeightedScoreConsideration<IntVector2> implements AIRankConsideration<IntVector2> {
    /**
     * Holds -1 or 0 from the last think call.
     */
    int rank;
    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Entity entity = Queries.simulation.getEntityAtTile(target.x, target.y);
        score = 0;
        rank = -1;

        // Empty tiles, entities of the agent's type and entities in any state other than Alive all
        // keep the rejected defaults.
        if (entity == null || entity.type == agent.type || entity.state != Entity.EntityState.Alive)
            return;

        score = 1;
        rank = 0;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        HasEnemyConsideration consideration = new HasEnemyConsideration();
        consideration.cloneSet(this);
        return consideration;
    }

}
