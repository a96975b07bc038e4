/*
 * Ranks the agent 0 when a corpse lies on a neighbouring tile and the agent is missing health or
 * armor. Otherwise it ranks the agent -2. The target argument is ignored.
 */
package com.alrovel.pulp.gameplay.ai.considerations.corpse;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ConsumeCorpseConsideration implements AIRankConsideration {

    private int rank;

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void think(AIJob aiContext, Entity agent, Object target) {
        // Rank is reset on every call, so a -2 from an earlier think never carries over.
        rank = 0;

        // Check if there are corpses around
        if (Queries.simulation.getNeighbouringCorpses(agent.tileX, agent.tileY).size == 0) {
            // No neighbouring corpses rules the option out before health is checked.
            rank = -2;
        }

        // Check if we are at full health
        else if (agent.getAttribute(Entity.EntityAttribute.CurrentHealth) == agent.getAttribute(Entity.EntityAttribute.Health) &&
                agent.getAttribute(Entity.EntityAttribute.CurrentArmor) == agent.getAttribute(Entity.EntityAttribute.Armor)) {
            // Exclusion needs both values full. For example, health 10 of 10 with armor 3 of 5
            // keeps rank 0.
            rank = -2;
        }
    }

    @Override
    public AIConsideration getClone() {
        ConsumeCorpseConsideration consideration = new ConsumeCorpseConsideration();
        consideration.rank = rank;
        return consideration;
    }

    @Override
    public int getRank() {
        return rank;
    }
}
