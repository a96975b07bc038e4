/*
 * Scores a target by its tile distance from the agent as a fraction of the agent's weapon range.
 * The fraction is capped at 1 and passed through an inverse utility curve.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.ai.math.UtilityCurve;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class EntityDistanceConsideration extends AIWeightedScoreConsideration<Entity> {


    /**
     * Fixed at construction and not copied by getClone, since every instance creates its own.
     */
    private UtilityCurve utilityCurve = new UtilityCurve.Inverse();

    public EntityDistanceConsideration() {

    }

    @Override
    public void think(AIJob aiContext, Entity agent, Entity target) {
        int distance = Queries.tiles.getTileDistance(agent.tileX, agent.tileY, target.tileX, target.tileY);
        int weaponRange = agent.getWeaponAttribute(Weapon.WeaponAttribute.Range);
        // Distance 3 with range 6 gives alpha 0.5. Distance 9 with range 6 gives 1.5, which is
        // capped to 1.0, so every target beyond range scores the same.
        float alpha = Math.min(1.0f, (float)distance / (float)weaponRange);
        // The curve is applied with the fixed arguments 0.1 and 1.0.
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
        EntityDistanceConsideration consideration = new EntityDistanceConsideration();
        consideration.cloneSet(this);
        return consideration;
    }
}
