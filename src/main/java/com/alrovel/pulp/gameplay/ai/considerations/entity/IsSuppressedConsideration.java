/*
 * Sets the multiplier to 0 for a target the entity queries report as suppressed, and to 1
 * otherwise. The agent plays no part.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class IsSuppressedConsideration extends AIWeightedMultiplierConsideration<Entity> {

    @Override
    public void think(AIJob aiContext, Entity agent, Entity target) {
        if (Queries.entities.isEntitySuppressed(target)) {
            // A multiplier of 0 cancels whatever it multiplies, rather than just lowering it.
            multiplier = 0.0f;
        }
        else {
            multiplier = 1.0f;
        }
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        // Only base-class settings are copied; the multiplier is recomputed on the next think.
        IsSuppressedConsideration consideration = new IsSuppressedConsideration();
        consideration.cloneSet(this);
        return consideration;
    }
}
