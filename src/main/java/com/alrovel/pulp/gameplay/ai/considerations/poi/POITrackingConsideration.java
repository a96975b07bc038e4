/*
 * Ranks a point of interest by who tracks it: the agent's own points rank highest, untracked
 * points are neutral, and points tracked by another entity rank below both. think sets a field
 * that getRank reads back.
 */
package com.alrovel.pulp.gameplay.ai.considerations.poi;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class POITrackingConsideration implements AIRankConsideration<PointOfInterest> {

    /**
     * Holds the rank from the most recent think; it is 0 until think runs.
     */
    private int rank = 0;

    @Override
    public void think(AIJob aiContext, Entity agent, PointOfInterest target) {
        if (target.tracker == agent) {
            rank = 1;
        } else if (target.tracker == null) {
            rank = 0;
        } else {
            rank = -1;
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
        POITrackingConsideration consideration = new POITrackingConsideration();
        consideration.rank = rank;
        return consideration;
    }
}
