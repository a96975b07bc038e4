/*
 * Scores 1 when the agent can throw a grenade to the tile of any living, visible entity whose type
 * differs from the agent's. Otherwise it scores 0 and reports the configured negativeRank.
 */
package com.alrovel.pulp.gameplay.ai.considerations.attack;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CanThrowProjectileConsideration extends AIWeightedScoreConsideration implements AIRankConsideration {

  private int rank = 0;

  /**
   * Rank used when no throw target exists; it is read from JSON under "rank" and defaults to -1.
   */
  @JsonSerialize(name = "rank")
  public int negativeRank = -1;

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

    for (int i = 0; i < visibility.size; i ++) {
      Entity enemy = visibility.get(i);
      if (enemy.state != Entity.EntityState.Alive) {
        continue;
      }

      // Candidates are filtered by entity type rather than by party, and the throw test uses the
      // enemy's tile coordinates.
      if (enemy.type != agent.type
          && Queries.entities.canEntityThrowGrenadeTo(agent, enemy.tileX, enemy.tileY)) {
        score = 1f;
      }
    }

    // Any single valid throw target keeps rank at 0.
    if (score == 0) {
      rank = negativeRank;
    }
  }

  @Override
  public int getRank() {
    return rank;
  }

  @Override
  public AIConsideration getClone() {
    CanThrowProjectileConsideration consideration = new CanThrowProjectileConsideration();
    consideration.cloneSet(this);
    consideration.rank = rank;
    // negativeRank is copied, so a clone keeps its configured fallback rank.
    consideration.negativeRank = negativeRank;
    return consideration;
  }
}
