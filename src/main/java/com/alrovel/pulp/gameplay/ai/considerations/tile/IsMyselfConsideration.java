/*
 * Scores 1 for the tile the agent itself occupies and 0 for every other tile, by comparing the
 * entity on the tile with the agent by reference. It has no settings or rank, so getClone copies
 * only the base fields.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class IsMyselfConsideration extends AIWeightedScoreConsideration<IntVector2> {
    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Entity entity = Queries.simulation.getEntityAtTile(target.x, target.y);
        // The score is reset before the check so an earlier match does not carry over.
        score = 0;
        if (entity == agent)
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
        IsMyselfConsideration consideration = new IsMyselfConsideration();
        consideration.cloneSet(this);
        return consideration;
    }

}
