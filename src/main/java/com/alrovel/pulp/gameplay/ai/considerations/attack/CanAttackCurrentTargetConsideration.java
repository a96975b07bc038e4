/*
 * Scores 1 when the entity remembered as TargetEnemy exists, is alive, and is within weapon range
 * of the agent's tile. Otherwise it scores 0 with rank -1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.attack;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CanAttackCurrentTargetConsideration extends AIWeightedScoreConsideration implements AIRankConsideration {

  private int rank = 0;

  @Override
  public void select(AIJob aiContext) {

  }

  @Override
  public void deselect(AIJob aiContext) {

  }

  @Override
  public void think(AIJob aiContext, Entity agent, Object target) {
    Queries.simulation.getPartySight(agent.party, false);
    score = 0;
    rank = 0;

    // The memory value is cast to Entity, so a non-null value of any other type would throw
    // ClassCastException.
    Entity enemy = (Entity) agent.memory.getObject(Memory.MemoryIdentifiers.TargetEnemy);
    // A missing remembered target counts the same as an out-of-range or dead one.
    if (enemy != null && enemy.state == Entity.EntityState.Alive
        && Queries.entities.canTileAttackTile(agent.tileX, agent.tileY, enemy.tileX, enemy.tileY, agent.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
      score = 1f;
    }

    // Rank -1 marks this consideration as unavailable whenever no attack on the remembered target
    // is possible.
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
    CanAttackCurrentTargetConsideration consideration = new CanAttackCurrentTargetConsideration();
    consideration.cloneSet(this);
    // Copies the last computed rank; the score is copied through cloneSet.
    consideration.rank = rank;
    return consideration;
  }
}
