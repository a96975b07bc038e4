/*
 * Ranks a target by whether it appears in the array stored under the agent's DamageDealers memory
 * entry. The two rank values are configurable from JSON.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class IsDamageDealerConsideration implements AIRankConsideration<Entity>{

    /**
     * Result of the last think call, returned by getRank.
     */
    private int rank;

    /**
     * Defaults to 1 and can be overridden through JSON.
     */
    @JsonSerialize
    public int isDamageDealerRank = 1;

    /**
     * Defaults to -1 and can be overridden through JSON.
     */
    @JsonSerialize
    public int isNotDamageDealerRank = -1;

    @Override
    public void think(AIJob aiContext, Entity agent, Entity target) {
        // The entry is cast unchecked and used straight away, so it must hold an Array of entities
        // whenever this consideration runs.
        Array<Entity> damageDealers =  (Array<Entity>)agent.memory.getObject(Memory.MemoryIdentifiers.DamageDealers);
        // Passing true makes the libGDX Array compare by identity, so only the same entity
        // instance counts.
        if (damageDealers.contains(target, true)) {
            rank = isDamageDealerRank;
        }
        else {
            rank = isNotDamageDealerRank;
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
        IsDamageDealerConsideration consideration = new IsDamageDealerConsideration();
        consideration.rank = rank;
        consideration.isDamageDealerRank = isDamageDealerRank;
        consideration.isNotDamageDealerRank = isNotDamageDealerRank;
        return consideration;
    }
}
