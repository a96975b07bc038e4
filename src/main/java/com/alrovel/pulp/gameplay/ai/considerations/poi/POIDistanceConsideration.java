/*
 * Scales a point of interest by how far the agent is from it, inside a reach set by the agent's
 * Agility attribute; think stores the result in the inherited multiplier.
 */
package com.alrovel.pulp.gameplay.ai.considerations.poi;

import com.badlogic.gdx.math.MathUtils;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class POIDistanceConsideration extends AIWeightedMultiplierConsideration<PointOfInterest> {

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void think(AIJob aiContext, Entity agent, PointOfInterest target) {
        // Four tiles of reach per point of Agility, so Agility 3 gives 12 tiles.
        int maxRange = agent.getAttribute(Entity.EntityAttribute.Agility) * 4;
        int distance = Queries.tiles.getTileDistance(agent.tileX, agent.tileY, target.position.x, target.position.y);
        if (distance > maxRange) {
            multiplier = 0.0f;
        } else {
            // Inside the reach the multiplier falls linearly from 1.5 at distance 0 to 1.0 at the
            // edge; with a 12-tile reach, 6 tiles gives t = 0.5 and 1.25.
            multiplier = MathUtils.lerp(1.0f, 1.5f, 1.0f - (float)distance/maxRange);
        }
    }

    @Override
    public AIConsideration getClone() {
        POIDistanceConsideration consideration = new POIDistanceConsideration();
        consideration.cloneSet(this);
        return consideration;
    }
}
