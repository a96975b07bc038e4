/*
 * Scores an ambush by how many entities it contains. One entity gives 0.5, two give 1, three or
 * more give 1.5, and an empty ambush gives 0 with rank -1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.ambush;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AmbushTargetsConsideration extends AIWeightedScoreConsideration<Ambush> implements AIRankConsideration<Ambush> {

  private int rank;

  @Override
  public void select(AIJob aiContext) {

  }

  @Override
  public void deselect(AIJob aiContext) {

  }

  @Override
  public void think(AIJob aiContext, Entity agent, Ambush target) {
    // Cleared on each call; only the empty-ambush branch sets it away from 0.
    rank = 0;
    if (target.containedEntities.size == 1) {
      score = 0.5f;
    } else if (target.containedEntities.size == 2) {
      score = 1;
    } else if (target.containedEntities.size >= 3) {
      score = 1.5f;
    } else {
      // Only reached when the ambush contains no entities; rank -1 marks the option as
      // unavailable.
      score = 0;
      rank = -1;
    }
  }

  @Override
  public int getRank() {
    return rank;
  }

  @Override
  public AIConsideration getClone() {
    AmbushTargetsConsideration consideration = new AmbushTargetsConsideration();
    consideration.cloneSet(this);
    // Copies the last computed rank along with the base settings.
    consideration.rank = rank;
    return consideration;
  }
}
