/*
 * Ranks a target 1 when one hit from the agent's current weapon is projected to bring its health
 * to zero or below, and 0 otherwise. The projection comes from the weapon's current damage type,
 * using the agent's weapon damage, crit damage and crit chance attributes.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.damage.DamageType;

public class LethalDamageConsideration implements AIRankConsideration<Entity>{

    private int rank = 0;

    @Override
    public void think(AIJob aiContext, Entity agent, Entity target){
        Weapon weapon = agent.getWeapon();
        // The damage type object is asked to calculate and then read back, so the result of
        // calculateDamage is held on that object between the two calls.
        DamageType damageType = weapon.getCurrentDamageTypes().get();

        // Minimum and maximum damage, crit damage range and crit chance are passed along with
        // target, agent and a factor of 1.0.
        damageType.calculateDamage(
                agent.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage),
                agent.getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage),
                agent.getWeaponAttribute(Weapon.WeaponAttribute.MinCritDamage),
                agent.getWeaponAttribute(Weapon.WeaponAttribute.MaxCritDamage),
                agent.getWeaponAttribute(Weapon.WeaponAttribute.CritChance),
                target, agent, 1.0f);
        // Only health damage is compared; any armor damage the calculation produces is not used
        // here.
        int projectedHealthDamage = damageType.getHealthDamage();
        // Rank is reset on every call, so an earlier lethal result never carries over.
        rank = 0;
        // Current health 12 with 12 projected damage reaches 0 and ranks 1, while 11 projected
        // damage leaves 1 health and ranks 0.
        if(target.getAttribute(Entity.EntityAttribute.CurrentHealth) - projectedHealthDamage <= 0){
            rank = 1;
        }
    }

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
    public AIConsideration getClone() {
        // The clone carries over the last rank.
        LethalDamageConsideration consideration = new LethalDamageConsideration();
        consideration.rank = rank;
        return consideration;
    }
}
