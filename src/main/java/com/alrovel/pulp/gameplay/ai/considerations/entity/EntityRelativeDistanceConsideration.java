/*
 * Scores a target by its distance from the agent relative to the farthest entity in the party's
 * sight. The fraction is capped at 1 and passed through an inverse utility curve. The farthest
 * distance is recomputed on every think call, so the scale follows whatever the party currently
 * sees.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.ai.math.UtilityCurve;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class EntityRelativeDistanceConsideration extends AIWeightedScoreConsideration<Entity> {

    /**
     * Each instance builds its own inverse curve; getClone relies on that rather than copying it.
     */
    private UtilityCurve utilityCurve = new UtilityCurve.Inverse();

    @Override
    public void think(AIJob aiContext, Entity agent, Entity target) {
        // Sight is gathered for the agent's party with the flag false, not for the agent alone.
        Array<Entity> partySight = Queries.simulation.getPartySight(agent.party, false);

        // Find furthest entity
        int maxDistance = 0;
        // Linear scan keeping the largest tile distance from the agent.
        for (int i = 0; i < partySight.size; i++) {
            Entity entity = partySight.get(i);
            int distance = Queries.tiles.getTileDistance(agent.tileX, agent.tileY, entity.tileX, entity.tileY);
            if (distance > maxDistance) {
                maxDistance = distance;
            }
        }

        // Score based off of relative distance
        int distance = Queries.tiles.getTileDistance(agent.tileX, agent.tileY, target.tileX, target.tileY);
        // With sight distances 2, 5 and 8 the maximum is 8, so a target at 4 gives alpha 0.5. A
        // target at 10, outside that set, is capped to 1.0.
        float alpha = Math.min(1.0f, (float)distance / (float)maxDistance);
        // Curve arguments 0.1 and 1.0 match the ones used for the weapon-range distance score.
        score = utilityCurve.apply(alpha, 0.1f, 1.0f);
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        EntityRelativeDistanceConsideration consideration = new EntityRelativeDistanceConsideration();
        consideration.cloneSet(this);
        return consideration;
    }
}
