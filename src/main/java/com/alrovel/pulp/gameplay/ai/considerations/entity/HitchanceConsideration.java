/*
 * Scores an entity target by the agent's chance to hit it, as the simulation queries report, for
 * use as a weighted-score consideration; select and deselect do nothing, and getClone leaves
 * copying of inherited state to cloneSet.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HitchanceConsideration extends AIWeightedScoreConsideration<Entity> {
    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void think(AIJob aiContext, Entity agent, Entity target) {
        int hitchance = Queries.simulation.getHitchanceForTarget(agent, target);
        // The integer hit chance is scaled by one hundredth with float division, so a hit chance
        // of 75 gives a score of 0.75.
        score = hitchance/100f;
    }

    @Override
    public AIConsideration getClone() {
        HitchanceConsideration consideration = new HitchanceConsideration();
        consideration.cloneSet(this);

        return consideration;
    }
}
