/*
 * Ranks a target 0 when its state is Alive and -1 in any other state, as a filter that ignores the
 * agent.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class IsAliveConsideration implements AIRankConsideration<Entity> {

    private int rank;

    @Override
    public void select (AIJob aiContext) {

    }

    @Override
    public void deselect (AIJob aiContext) {

    }

    @Override
    public void think (AIJob aiContext, Entity agent, Entity target) {
        // Any state other than Alive, not just a dead one, drops the rank to -1.
        if (target.state == Entity.EntityState.Alive) {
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
        IsAliveConsideration consideration = new IsAliveConsideration();
        consideration.rank = rank;
        return consideration;
    }
}
