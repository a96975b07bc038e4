/*
 * Ranks a target 0 when the agent can reach the target's tile and -1 otherwise.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class IsReachableConsideration implements AIRankConsideration<Entity> {

    private int rank;

    @Override
    public void select (AIJob aiContext) {

    }

    @Override
    public void deselect (AIJob aiContext) {

    }

    @Override
    public void think (AIJob aiContext, Entity agent, Entity target) {
        // Reachability is checked against the target's tile coordinates, not the target object.
        if (Queries.entities.isTargetReachable(agent, target.tileX, target.tileY)) {
            rank = 0;
        }
        else {
            rank = -1;
        }
    }

    @Override
    public int getRank () {
        return rank;
    }

    @Override
    public AIConsideration getClone () {
        // The clone carries over the last rank.
        IsReachableConsideration consideration = new IsReachableConsideration();
        consideration.rank = rank;
        return consideration;
    }
}
