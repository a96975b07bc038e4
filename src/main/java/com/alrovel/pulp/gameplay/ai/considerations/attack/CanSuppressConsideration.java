/*
 * Scores 1 when at least one living, visible entity of another party can be suppressed by the
 * agent and is not already suppressed. Otherwise it scores 0 with rank -1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.attack;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CanSuppressConsideration extends AIWeightedScoreConsideration implements AIRankConsideration {

  private int rank = 0;

  @Override
  public void select(AIJob aiContext) {

  }

  @Override
  public void deselect(AIJob aiContext) {

  }

  @Override
  public void think(AIJob aiContext, Entity agent, Object target) {
    Array<Entity> visibility = Queries.simulation.getPartySight(agent.party, false);
    score = 0;
    rank = 0;
    // The loop does not break after a match; a later entity can only set the score to 1 again, so
    // the result is the same.
    for (int i = 0; i < visibility.size; i ++) {
      Entity enemy = visibility.get(i);
      if (enemy.state != Entity.EntityState.Alive) {
        continue;
      }

      // Determine if we can suppress this target
      if (enemy.party != agent.party) {
        if (Queries.entities.canEntitySuppressEntity(agent, enemy)) {
          // Targets that are already suppressed do not count, so this rank drops to -1 when every
          // suppressible target is already suppressed.
          if (!Queries.entities.isEntitySuppressed(enemy)) {
            score = 1f;
          }
        }
      }
    }

    // Rank -1 makes the whole consideration unavailable when no valid suppression target exists.
    if (score == 0) {
      rank = -1;
    }
  }

  @Override
  public int getRank() {
    return rank;
  }

  @Override
  public AIConsideration getClone() {
    CanSuppressConsideration consideration = new CanSuppressConsideration();
    consideration.cloneSet(this);
    consideration.rank = rank;
    return consideration;
  }
}
