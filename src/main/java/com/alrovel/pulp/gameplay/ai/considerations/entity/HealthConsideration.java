/*
 * Scores a target higher the more health it has lost, as one minus its current health over its
 * maximum health.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class HealthConsideration extends AIWeightedScoreConsideration<Entity>{

    @Override
    public void think(AIJob aiContext, Entity agent, Entity target) {
        // Current health 3 of 10 gives 0.3, so the score is 0.7. At full health the score is 0.
        // Armor plays no part.
        float healthPercentage = (float)target.getAttribute(Entity.EntityAttribute.CurrentHealth)/(float)target.getAttribute(Entity.EntityAttribute.Health);
        score = 1 - healthPercentage;
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        // Only base-class settings are copied; the score is recomputed on the next think.
        HealthConsideration consideration = new HealthConsideration();
        consideration.cloneSet(this);
        return consideration;
    }
}
