/*
 * Produces a multiplier that favours tiles far from the agent's other party members. For each ally
 * it takes the tile distance divided by spreadDistance, capped at 1, and averages these values
 * over all members except the agent. An agent alone in its party gets 1, and any ally exactly one
 * tile away sets rank -1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SpreadConsideration extends AIWeightedMultiplierConsideration<IntVector2> implements AIRankConsideration<IntVector2> {

    @JsonSerialize
    float spreadDistance = 4f;

    private int rank = 0;

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<Entity> allies = agent.party.getMembers();
        // This local sum shadows the inherited multiplier field, which is assigned through
        // this.multiplier.
        float multiplier = 0.0f;
        rank = 0;
        this.multiplier = 1.0f;
        for (Entity ally : allies) {
            if (ally == agent)
                continue;
            int distance = Queries.tiles.getTileDistance(target.x, target.y, ally.tileX, ally.tileY);
            if (distance == 1)
                rank = -1;
            // A lerp from 0 to 1 returns its fraction unchanged, so an ally 2 tiles away with a
            // spreadDistance of 4 adds 0.5, and one 6 tiles away adds 1.
            float allyMultiplier = MathUtils.lerp(0,1,Math.min(1,distance / spreadDistance));
            multiplier += allyMultiplier;
        }
        // The divisor leaves out the agent, matching the skip in the loop: three members whose
        // allies add 0.5 and 1 give 0.75, and a lone member takes the first branch so there is no
        // division by zero.
        if (allies.size == 1)
            this.multiplier = 1.0f;
        else
            this.multiplier = multiplier / (allies.size - 1);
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
        SpreadConsideration consideration = new SpreadConsideration();
        consideration.cloneSet(this);
        consideration.spreadDistance = spreadDistance;
        return consideration;
    }
}
