/*
 * Sets the multiplier to 0.5 for a target the simulation reports any aim tags for, and to 1
 * otherwise.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HasAimTagConsideration extends AIWeightedMultiplierConsideration<Entity>{

    @Override
    public void think(AIJob aiContext, Entity agent, Entity target) {
        // The number of tags above zero does not matter: one tag or five both halve the
        // multiplier.
        if(Queries.simulation.getAimTagsForTarget(target).size > 0) multiplier = 0.5f;
        else multiplier = 1;
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        // Only base-class settings are copied; think sets the multiplier again.
        HasAimTagConsideration consideration = new HasAimTagConsideration();
        consideration.cloneSet(this);
        return consideration;

    }
}
