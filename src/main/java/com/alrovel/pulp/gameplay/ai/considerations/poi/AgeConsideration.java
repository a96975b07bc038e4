/*
 * Rates a point of interest by its age for the AI: think reads the target's age and sets the
 * inherited multiplier, favouring fresh points over older ones.
 */
package com.alrovel.pulp.gameplay.ai.considerations.poi;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AgeConsideration extends AIWeightedMultiplierConsideration<PointOfInterest> {

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void think(AIJob aiContext, Entity agent, PointOfInterest target) {
        int age = target.getAge();

        // Ages 0 through 2 keep full weight, and anything older is cut to a quarter, so a point
        // aged 3 counts 0.25.
        if (age >= 0 && age <= 2) {
            multiplier = 1.0f;
        } else if (age > 2) {
            multiplier = 0.25f;
        }
    }

    @Override
    public AIConsideration getClone() {
        AgeConsideration consideration = new AgeConsideration();
        consideration.cloneSet(this);
        return consideration;
    }
}
