/*
 * Produces a multiplier that halves for each occupied tile among the eight neighbours of the
 * target, not counting the agent itself. Three occupied neighbours give 0.5^3 = 0.125, and none
 * leaves it at 1. It writes the inherited multiplier field rather than a score and holds no other
 * state.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HasNeighbourPenalty extends AIWeightedMultiplierConsideration<IntVector2> {

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<IntVector2> neighbours = Queries.tiles.getEightDirectionNeighbours(target.x, target.y);
        multiplier = 1;
        for (IntVector2 tile : neighbours) {
            Entity entity = Queries.simulation.getEntityAtTile(tile.x,tile.y);
            // The agent may stand next to the tile it is evaluating, and its own body is not
            // counted as a neighbour.
            if (entity == agent)
                continue;
            if (entity != null)
                multiplier *= 0.5f;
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
        HasNeighbourPenalty consideration = new HasNeighbourPenalty();
        consideration.cloneSet(this);
        return consideration;
    }
}
