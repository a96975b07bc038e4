/*
 * Sets a multiplier from the agent's current action points alone, ignoring the target. Exactly 1
 * point gives 1.5, and any other count gives 1.0.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class CostConsideration extends AIWeightedMultiplierConsideration<Entity> {

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void think (AIJob aiContext, Entity agent, Entity target) {

        // Get current action points
        int attackCost = agent.getAttribute(Entity.EntityAttribute.CurrentActionPoints);
        // Despite its name, attackCost holds current action points. A value of 1 raises the
        // multiplier, while 0, 2 or more leave it at 1.0.
        if (attackCost == 1) {
            multiplier = 1.5f;
        }
        else {
            multiplier = 1.0f;
        }
    }

    @Override
    public AIConsideration getClone () {
        CostConsideration consideration = new CostConsideration();
        // Only the base-class settings are copied; the multiplier is recomputed on the next think.
        consideration.cloneSet(this);
        return consideration;
    }
}
