/*
 * Scores a candidate tile 1 when, from that tile, the agent could throw a grenade at a living
 * entity of another type that its party can see, and 0 otherwise. The weight from the base class
 * is then applied through getScore.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ThrowProjectileTileConsideration extends AIWeightedScoreConsideration<IntVector2> {
    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<Entity> visibility = Queries.simulation.getPartySight(agent.party, false);

        // Reset before the loop so a score from an earlier think call never carries over to this
        // tile.
        score = 0.0f;
        for(int i = 0; i < visibility.size; ++i) {
            Entity enemy = visibility.get(i);
            // Entities that are not Alive, or that have the same type as the agent, never count.
            if(enemy.state != Entity.EntityState.Alive || enemy.type == agent.type)
                continue;

            // Once any entity qualifies the score stays 1, because later entities can only set it
            // to 1 again.
            if(Queries.entities.canEntityThrowGrenadeToFromTile(agent, target.x, target.y, enemy.tileX, enemy.tileY))
                score = 1.0f;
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
        ThrowProjectileTileConsideration o = new ThrowProjectileTileConsideration();
        o.cloneSet(this);
        return o;
    }
}
