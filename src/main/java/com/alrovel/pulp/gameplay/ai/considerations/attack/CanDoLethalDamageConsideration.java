/*
 * Raises rank to 1 when any living, visible entity of another party is in the agent's weapon range
 * and would drop to zero health from the projected damage of the agent's current weapon. It only
 * sets a rank and has no weighted score. The first lethal target found ends the search.
 */
package com.alrovel.pulp.gameplay.ai.considerations.attack;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.damage.DamageType;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CanDoLethalDamageConsideration implements AIRankConsideration {

  private int rank = 0;

  @Override
  public void select(AIJob aiContext) {

  }

  @Override
  public void deselect(AIJob aiContext) {

  }

  @Override
  public void think(AIJob aiContext, Entity agent, Object target) {
    // Rank 0 means no lethal shot was found; there is no negative rank here.
    rank = 0;

    Array<Entity> visibility = Queries.simulation.getPartySight(agent.party, false);
    for (int i = 0; i < visibility.size; i ++) {
      Entity enemy = visibility.get(i);
      if (enemy.state != Entity.EntityState.Alive) {
        continue;
      }

      if (enemy.party != agent.party
          && Queries.entities.canTileAttackTile(agent.tileX, agent.tileY, enemy.tileX, enemy.tileY, agent.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {

        // If the projected target takes lethal damage, it should be prioritized
        Weapon weapon = agent.getWeapon();
        // The damage type object computes the projection and then holds the result, which
        // getHealthDamage reads back afterward.
        DamageType damageType = weapon.getCurrentDamageTypes().get();
        // The min, max, crit and crit-chance figures come from the agent's weapon attributes.
        damageType.calculateDamage(
            agent.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage),
            agent.getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage),
            agent.getWeaponAttribute(Weapon.WeaponAttribute.MinCritDamage),
            agent.getWeaponAttribute(Weapon.WeaponAttribute.MaxCritDamage),
            agent.getWeaponAttribute(Weapon.WeaponAttribute.CritChance),
            enemy, agent, 1);

        int projectedHealthDamage = damageType.getHealthDamage();
        // Example: current health 10 with 12 projected damage gives -2, which is at most 0, so
        // rank becomes 1; exact-kill damage of 10 also qualifies.
        if ((enemy.getAttribute(Entity.EntityAttribute.CurrentHealth) - projectedHealthDamage) <= 0) {
          rank = 1;
          break;
        }
      }
    }
  }

  @Override
  public int getRank() {
    return rank;
  }

  @Override
  public AIConsideration getClone() {
    // No cloneSet call, because this class has no weighted base; only the rank is copied.
    CanDoLethalDamageConsideration consideration = new CanDoLethalDamageConsideration();
    consideration.rank = rank;
    return consideration;
  }
}
