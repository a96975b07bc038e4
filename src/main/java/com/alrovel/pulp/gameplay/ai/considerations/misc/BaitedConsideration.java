/*
 * Ranks an option by whether the agent is currently baited, as the entity queries report. think
 * sets the rank to rankPositive when the agent is baited and to its negation otherwise, and
 * getRank returns the last value set. Select and deselect do nothing.
 */
package com.alrovel.pulp.gameplay.ai.considerations.misc;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

/**
 * Checks if the preferred target of this entity is trying to bait them.
 */
public class BaitedConsideration implements AIRankConsideration {
    /**
     * Stays at 0 until think first runs.
     */
    private int rank;
    @JsonSerialize(name="rank")
    public int rankPositive = 2;

    @Override
    public void think(AIJob aiContext, Entity agent, Object target) {
        if (Queries.entities.isEntityBaited(agent)) {
            rank = rankPositive;
        }
        else {
            // With the default of 2, a baited agent ranks 2 and any other agent ranks -2; the
            // target argument is not used.
            rank = -rankPositive;
        }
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
        BaitedConsideration consideration = new BaitedConsideration();
        consideration.rank = rank;
        consideration.rankPositive = rankPositive;

        return consideration;
    }
}
