/*
 * Penalizes a tile when standing there would put the agent in an ambush whose source its party can
 * see. think queries the ambushes covering the agent at that tile and sets the rank that getRank
 * returns.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AmbushTileConsideration implements AIRankConsideration<IntVector2> {

    private int rank = 0;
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
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<Ambush> ambushes = Queries.simulation.getAmbushesForEntity(agent, target.x, target.y);

        // Reset on each run, so a tile with no ambushes, or only ambushes from unseen sources,
        // ranks 0.
        rank = 0;
        for (int i = 0; i < ambushes.size; ++i) {
            Ambush ambush = ambushes.get(i);
            if (Queries.simulation.canPartySeeEntity(agent.party, ambush.source, false)) {
                // One visible source is enough for -2, and the loop stops there because more
                // sources cannot change the result.
                rank = -2;
                break;
            }
        }
    }

    @Override
    public AIConsideration getClone() {
        AmbushTileConsideration consideration = new AmbushTileConsideration();
        consideration.rank = rank;
        return consideration;
    }
}
