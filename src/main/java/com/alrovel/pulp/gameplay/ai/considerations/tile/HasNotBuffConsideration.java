/*
 * Accepts a tile only when it holds a living entity of a different type from the agent that does
 * not already carry the configured buff, giving score 1 and rank 0; every other tile gets score 0
 * and rank -1. The buff comes from serialized data and is copied by getClone, while the rank is
 * recomputed on each think call.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HasNotBuffConsideration extends AIWeightedScoreConsideration<IntVector2> implements AIRankConsideration<IntVector2> {
    int rank;

    @JsonSerialize
    public Buff.GameplayBuffs buff;

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Entity entity = Queries.simulation.getEntityAtTile(target.x, target.y);
        score = 0;
        rank = -1;

        // The conditions are checked left to right, so the buff lookup runs only for live entities
        // of another type.
        if (entity == null || entity.type == agent.type || entity.state != Entity.EntityState.Alive || Queries.entities.doesEntityHaveBuff(entity,buff.getId()))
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
        HasNotBuffConsideration consideration = new HasNotBuffConsideration();
        consideration.cloneSet(this);
        consideration.buff = buff;
        return consideration;
    }

}
