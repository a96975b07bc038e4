/*
 * Decides whether the agent should look for a new enemy target. think checks the TargetEnemy entry
 * in the agent's memory against the party's current and historic sight, then sets a rank that is
 * strongly negative when picking a target makes no sense and positive otherwise. The target
 * argument is not read.
 */
package com.alrovel.pulp.gameplay.ai.considerations.target;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HasTargetConsideration implements AIRankConsideration {

    private int rank;

    /**
     * When false, a living target that cannot be reached still counts as usable, so no new target
     * is sought.
     */
    @JsonSerialize
    public boolean mustBeReachable = true;

    @Override
    public void think(AIJob aiContext, Entity agent, Object target) {
        Array<Entity> partySight = Queries.simulation.getPartySight(agent.party, false);
        Array<Entity> historic = Queries.getTacticalSimulation().sightManager.getHistoricSight(agent.party);

        Entity targetEnemy = (Entity)agent.memory.getObject(Memory.MemoryIdentifiers.TargetEnemy);
        // A living, usable target already exists, or there is nobody seen or remembered to pick
        if ((targetEnemy != null && targetEnemy.state != Entity.EntityState.Dead
                && targetEnemy.state != Entity.EntityState.KO
                && (Queries.entities.isTargetReachable(agent, targetEnemy.tileX, targetEnemy.tileY) || !mustBeReachable))
                || (partySight.size == 0 && historic.size == 0)) {
            rank = -3;
        } else {
            // Rank 2 covers a remembered target that is missing, dead, knocked out, or unreachable
            // while reachability is required, as long as someone is seen now or is in historic
            // sight.
            rank = 2;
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
        HasTargetConsideration consideration = new HasTargetConsideration();
        consideration.rank = rank;
        // The reachability setting is copied so a clone keeps its configuration.
        consideration.mustBeReachable = mustBeReachable;
        return consideration;
    }
}
