/*
 * Scores an ambush by the highest curve value among its contained entities. Each entity's value
 * comes from its tile distance to the agent as a fraction of the agent's weapon range, capped at
 * 1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.ambush;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.ai.math.UtilityCurve;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AmbushTargetsDistanceConsideration extends AIWeightedScoreConsideration<Ambush> {

  /**
   * A fresh Linear curve is created per instance and is not copied by getClone.
   */
  private UtilityCurve utilityCurve = new UtilityCurve.Linear();

  @Override
  public void think(AIJob aiContext, Entity agent, Ambush target) {
    // Acts as the floor: the score never drops below 0.5, and an ambush with no entities scores
    // exactly 0.5.
    float maxScore = 0.5f;

    for (int i = 0; i < target.containedEntities.size; i++) {
      Entity entity = target.containedEntities.get(i);
      int distance = Queries.tiles.getTileDistance(agent.tileX, agent.tileY, entity.tileX, entity.tileY);
      int weaponRange = agent.getWeaponAttribute(Weapon.WeaponAttribute.Range);

      // Example: distance 3 with range 6 gives alpha 0.5; distance 9 with range 6 is capped to
      // alpha 1.
      float alpha = Math.min(1, (float)distance / weaponRange);
      maxScore = Math.max(utilityCurve.apply(alpha, 0.5f, 1f), maxScore);
    }
    score = maxScore;
  }

  @Override
  public void select(AIJob aiContext) {

  }

  @Override
  public void deselect(AIJob aiContext) {

  }

  @Override
  public AIConsideration getClone() {
    AmbushTargetsDistanceConsideration consideration = new AmbushTargetsDistanceConsideration();
    consideration.cloneSet(this);
    return consideration;
  }
}
