/*
 * Ranks the agent 0 when the simulation reports at least one entity with attackable targets for
 * the agent's party, type and self, and -2 when it reports none.
 */
package com.alrovel.pulp.gameplay.ai.considerations.command;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CommandConsideration implements AIRankConsideration {

    private int rank;

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void think(AIJob aiContext, Entity agent, Object target) {
        // Only the size of the returned collection matters here; the target argument is ignored.
        if (Queries.simulation.getEntitiesThatHaveAttackableTargets(agent.party, agent.entityType, agent).size > 0) {
            rank = 0;
        }
        else {
            rank = -2;
        }
    }

    @Override
    public AIConsideration getClone() {
        // The clone carries over the last computed rank.
        CommandConsideration consideration = new CommandConsideration();
        consideration.rank = rank;
        return consideration;
    }

    @Override
    public int getRank() {
        return rank;
    }
}
