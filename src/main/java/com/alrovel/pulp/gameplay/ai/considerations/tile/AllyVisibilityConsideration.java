/*
 * Scores a candidate tile by how many party allies can be seen from it, maps that count through a
 * fixed curve, and writes the result to the inherited score.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AllyVisibilityConsideration extends AIWeightedScoreConsideration<IntVector2> {

    /**
     * Indexed by the visible-ally count: each step up to four allies closes half the remaining gap
     * to 1.0, and five or more allies give the full 1.0.
     */
    float[] visibilityCurve = new float[] { 0.0f, 0.5f, 0.75f, 0.875f, 0.9375f, 1.0f };

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<Entity> allies = agent.party.getMembers();
        int vis = 0;
        for (Entity ally : allies) {
            // The agent itself is skipped, so only other members count.
            if (ally == agent) continue;
            if (Queries.tiles.canTileSeeTile(target.x, target.y, ally.tileX, ally.tileY)) {
                vis++;
            }
        }

       // Counts above 5 are capped to stay inside the curve; two visible allies give 0.75.
       score = visibilityCurve[Math.min(vis, 5)];
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        AllyVisibilityConsideration consideration = new AllyVisibilityConsideration();
        consideration.cloneSet(this);
        return consideration;
    }
}
