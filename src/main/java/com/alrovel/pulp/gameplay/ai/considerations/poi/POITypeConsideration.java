/*
 * Gives a point of interest a score chosen by its type, with one configurable value each for
 * sidestep, walk and sneak points; think writes the chosen value into the inherited score.
 */
package com.alrovel.pulp.gameplay.ai.considerations.poi;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class POITypeConsideration extends AIWeightedScoreConsideration<PointOfInterest> {

    /**
     * These three scores are serialized, so they can be set from data; all default to 1.0, which
     * keeps the three types equal until tuned.
     */
    @JsonSerialize
    private float sidestepScore = 1.0f;

    @JsonSerialize
    private float walkScore = 1.0f;

    @JsonSerialize
    private float sneakScore = 1.0f;

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void think(AIJob aiContext, Entity agent, PointOfInterest target) {
        if (target.type == PointOfInterest.POIType.Sidestep) {
            score = sidestepScore;
        } else if (target.type == PointOfInterest.POIType.Walk) {
            score = walkScore;
        } else if (target.type == PointOfInterest.POIType.Sneak) {
            score = sneakScore;
        } else {
            score = 0.0f;
        }
    }

    @Override
    public AIConsideration getClone() {
        POITypeConsideration consideration = new POITypeConsideration();
        // The three per-type scores are copied after cloneSet so the clone keeps its tuning.
        consideration.cloneSet(this);
        consideration.sidestepScore = sidestepScore;
        consideration.walkScore = walkScore;
        consideration.sneakScore = sneakScore;
        return consideration;
    }
}
