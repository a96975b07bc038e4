/*
 * Detects an agent being hurt by someone other than its chosen enemy. think reads the TargetEnemy
 * and DamageDealers entries from the agent's memory and sets a rank. The rank is 2 if any damage
 * dealer is not the current target, 0 if every dealer is the target, and -1 if there is no target
 * or no recorded damage.
 */
package com.alrovel.pulp.gameplay.ai.considerations.target;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class NonTargetDamageConsideration implements AIRankConsideration {

    private int rank;

    @Override
    public void think(AIJob aiContext, Entity agent, Object target) {
        Entity targetEnemy = (Entity)agent.memory.getObject(Memory.MemoryIdentifiers.TargetEnemy);
        Array<Entity> damageDealers = (Array<Entity>)agent.memory.getObject(Memory.MemoryIdentifiers.DamageDealers);

        // Reset on each run so a rank from an earlier think does not carry over; dealers [target,
        // target] leave it at 0.
        rank = 0;
        if (damageDealers == null || targetEnemy == null || damageDealers.size == 0) {
            rank = -1;
            return;
        }

        for (int i = 0; i < damageDealers.size; ++i) {
            Entity damageDealer = damageDealers.get(i);
            if (damageDealer != targetEnemy) {
                rank = 2;
                break;
            }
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
        NonTargetDamageConsideration consideration = new NonTargetDamageConsideration();
        consideration.rank = rank;
        return consideration;
    }
}
