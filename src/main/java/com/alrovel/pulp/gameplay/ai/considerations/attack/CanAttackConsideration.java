/*
 * Scores whether the agent can attack any living entity in its party's sight, either from its
 * current tile or from a sidestep tile. A hit scores 1 when the agent's current action points
 * equal 1 and 0.75 otherwise. A score of 1 stops the search early. If nothing is attackable, the
 * score stays 0 and the rank becomes negativeRank.
 */
package com.alrovel.pulp.gameplay.ai.considerations.attack;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CanAttackConsideration extends AIWeightedScoreConsideration implements AIRankConsideration {

  private int rank = 0;

  /**
   * Rank reported when no attack is possible; it is configured in JSON under the key "rank".
   */
  @JsonSerialize(name = "rank")
  public int negativeRank = -1;

  /**
   * When false, only the agent's current tile is tested.
   */
  @JsonSerialize
  public boolean considerSidesteps = true;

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
      // Entities that are not alive are skipped; the sight list is not filtered by party here.
      if (enemy.state != Entity.EntityState.Alive) {
        continue;
      }

      if (Queries.entities.canTileAttackEntity(agent.tileX, agent.tileY, enemy, agent.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
        // The action-point count decides between 1 and 0.75: for example, 1 point scores 1 and 2
        // points score 0.75.
        int attackCost = agent.getAttribute(Entity.EntityAttribute.CurrentActionPoints);
        if (attackCost == 1) {
          score = 1;
          // This break leaves the outer enemy loop, so sidesteps are not checked once a direct
          // attack already scores 1.
          break;
        } else {
          score = 0.75f;
        }
      }

      if (considerSidesteps) {
        // The sidestep tiles are copied into a new Array before being iterated.
        Array<IntVector2> sidesteps = new Array<IntVector2>(Queries.tiles.getSidestepTiles(agent));
        for (int j = 0; j < sidesteps.size; j ++) {
          IntVector2 sidestep = sidesteps.get(j);
          if (Queries.entities.canSidestepAttackEntity(sidestep.x, sidestep.y, enemy, agent.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
            int attackCost = agent.getAttribute(Entity.EntityAttribute.CurrentActionPoints);
            if (attackCost == 1) {
              score = 1;
              // Leaves only the sidestep loop; the check after that loop then ends the enemy loop.
              break;
            } else {
              score = 0.75f;
            }
          }
        }

        if (score == 1) {
          break;
        }
      }
    }
    // A 0.75 from any enemy keeps rank at 0; only finding no attack at all applies negativeRank.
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
    CanAttackConsideration consideration = new CanAttackConsideration();
    consideration.cloneSet(this);
    consideration.rank = rank;
    consideration.considerSidesteps = considerSidesteps;
    consideration.negativeRank = negativeRank;
    return consideration;
  }
}
