/*
 * Scores a candidate tile by how close its distance to the currently selected point of interest is
 * to the agent's ideal range, scaled by idrModifier. The score depends on the selection that
 * POIConsideration holds in the same job context.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.ai.considerations.move.POIConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class TilePOIDistanceConsideration extends AIWeightedScoreConsideration<IntVector2> {
    /**
     * Scales the agent's ideal range before comparing. The default is 1, which uses the range
     * unchanged.
     */
    @JsonSerialize public float idrModifier;

    public TilePOIDistanceConsideration() {
        idrModifier = 1.0f;
    }

    @Override
    public void select(AIJob aiContext) {
    }

    @Override
    public void deselect(AIJob aiContext) {
    }

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        // The cast and the getSelected call need a POIConsideration to be present in the current
        // context.
        POIConsideration poiConsideration = (POIConsideration) aiContext.findConsiderationInCurrentContext(POIConsideration.class);
        AIOption<PointOfInterest> poiOption = poiConsideration.getSelected();
        if(poiOption != null) {
            PointOfInterest poi = poiOption.getTarget();
            // Truncated and kept at least 1. For example, an ideal range of 5 with a modifier of
            // 0.5 gives 2.5, which becomes 2. A modifier of 0.1 gives 0.5, which truncates to 0
            // and is raised to 1.
            int idealRange = Math.max(1, (int)(Queries.entities.getEntityIdealRange(agent) * idrModifier));
            int distanceToPOI = Queries.tiles.getTileDistance(target.x, target.y, poi.position.x, poi.position.y);

            // The score is 1 exactly at the ideal range and falls off with the gap, so it stays
            // within (0, 1]. For example, a distance of 6 with an ideal range of 2 gives 1/(1 +
            // 4/2) ≈ 0.333.
            score = 1.0f / (1.0f + Math.abs(distanceToPOI - (float) idealRange) / 2.0f);
        } else {
            // With no selected point of interest, every tile scores 0.
            score = 0.0f;
        }
    }

    @Override
    public AIConsideration getClone() {
        TilePOIDistanceConsideration o = new TilePOIDistanceConsideration();
        o.cloneSet(this);
        // cloneSet copies only the score and the weight, so the modifier has to be copied here.
        o.idrModifier = idrModifier;
        return o;
    }
}
