/*
 * While the agent holds an ambush, reports the configured multiplier and rank. Otherwise it
 * reports a neutral multiplier of 1 and rank 0. With the defaults of rank 0 and multiplier 1, it
 * has no effect unless JSON overrides them.
 */
package com.alrovel.pulp.gameplay.ai.considerations.attack;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class IsAmbushingConsideration extends AIWeightedMultiplierConsideration implements AIRankConsideration {

  /**
   * Rank applied only while the agent holds an ambush; it is read from JSON under "rank".
   */
  @JsonSerialize(name = "rank")
  private int rankValue = 0;

  /**
   * Multiplier applied only while the agent holds an ambush; it is read from JSON under
   * "multiplier".
   */
  @JsonSerialize(name = "multiplier")
  private float multiplierValue = 1;

  /**
   * Result of the latest think, returned by getRank.
   */
  private int rank;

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
  public void think(AIJob aiContext, Entity agent, Object target) {
    if (Queries.simulation.doesEntityHoldAmbush(agent)) {
      multiplier = multiplierValue;
      rank = rankValue;
    } else {
      // Both outputs are reset to neutral values so that a previous ambush state is not carried
      // over.
      multiplier = 1;
      rank = 0;
    }
  }

  @Override
  public AIConsideration getClone() {
    IsAmbushingConsideration consideration = new IsAmbushingConsideration();
    consideration.cloneSet(this);
    consideration.multiplierValue = multiplierValue;
    consideration.rankValue = rankValue;
    // Copies both the configured values and the last computed rank.
    consideration.rank = rank;
    return consideration;
  }
}
