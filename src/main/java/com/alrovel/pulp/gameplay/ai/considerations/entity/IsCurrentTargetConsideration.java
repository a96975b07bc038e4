/*
 * Ranks a target by whether it is the very object stored under the agent's TargetEnemy memory
 * entry. The two rank values are configurable from JSON.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class IsCurrentTargetConsideration implements AIRankConsideration<Entity> {

    private int rank;

    /**
     * Defaults to 1 and can be overridden through JSON.
     */
    @JsonSerialize
    public int isTargetRank = 1;

    /**
     * Defaults to -1 and can be overridden through JSON.
     */
    @JsonSerialize
    public int isNotTargetRank = -1;

    @Override
    public void think(AIJob aiContext, Entity agent, Entity target) {
        Entity targetEnemy = (Entity)agent.memory.getObject(Memory.MemoryIdentifiers.TargetEnemy);
        // Reference comparison: if the memory entry holds null, every non-null target gets
        // isNotTargetRank.
        if (target == targetEnemy) {
            rank = isTargetRank;
        }
        else {
            rank = isNotTargetRank;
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
        // The configured ranks and the last computed rank are all copied.
        IsCurrentTargetConsideration consideration = new IsCurrentTargetConsideration();
        consideration.rank = rank;
        consideration.isTargetRank = isTargetRank;
        consideration.isNotTargetRank = isNotTargetRank;
        return consideration;
    }
}
