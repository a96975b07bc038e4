/*
 * Applies a configured multiplier while the agent holds active aim tags, and 1 otherwise.
 */
package com.alrovel.pulp.gameplay.ai.considerations.attack;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class IsAimingConsideration extends AIWeightedMultiplierConsideration {

  @Override
  public void select(AIJob aiContext) {

  }

  @Override
  public void deselect(AIJob aiContext) {

  }


  /**
   * Configured in JSON under "multiplier"; the default is 1.5, so an aiming agent gets a 50% boost
   * unless this is overridden.
   */
  @JsonSerialize(name = "multiplier")
  private float multiplierValue = 1.5f;

  @Override
  public void think(AIJob aiContext, Entity agent, Object target) {
    if (Queries.simulation.doesEntityHoldActiveAimTags(agent)) {
      multiplier = multiplierValue;
    } else {
      // Reset to a neutral 1 so that a boost from an earlier think does not persist.
      multiplier = 1;
    }
  }

  @Override
  public AIConsideration getClone() {
    IsAimingConsideration consideration = new IsAimingConsideration();
    consideration.cloneSet(this);
    consideration.multiplierValue = multiplierValue;
    return consideration;
  }
}
