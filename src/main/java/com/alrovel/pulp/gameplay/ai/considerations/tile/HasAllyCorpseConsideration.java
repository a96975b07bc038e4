/*
 * Gives a tile a score of 1 when it holds a dead, not yet consumed entity of the agent's own type,
 * and 0 otherwise. It keeps no rank or selection state, so getClone copies only the base fields.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HasAllyCorpseConsideration extends AIWeightedScoreConsideration<IntVector2> {
    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        // The lookup must be able to return dead entities, or the corpse test below could never
        // pass.
        Entity entity = Queries.simulation.getEntityAtTile(target.x, target.y, false);
        // The score is reset first so a match from an earlier tile never carries over.
        score = 0;
        if (entity != null && entity.type == agent.type && entity.state == Entity.EntityState.Dead && !entity.corpseConsumed)
            score = 1.0f;
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        HasAllyCorpseConsideration consideration = new HasAllyCorpseConsideration();
        consideration.cloneSet(this);
        return consideration;
    }
}
