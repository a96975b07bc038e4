/*
 * Flags a move as deadly when the damage the agent could take far outweighs what it can absorb. It
 * sums projected health and armor damage from each living enemy its party sees that can reach the
 * agent's tile. It adds the same from enemies behind valid points of interest that could attack
 * the agent from a sidestep tile. It then compares that sum with the agent's current health plus
 * armor, and sets the rank to 1 when the damage exceeds twice that pool and -1 otherwise.
 */
package com.alrovel.pulp.gameplay.ai.considerations.move;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.damage.DamageType;
import com.alrovel.pulp.gameplay.queries.Queries;

public class DeathConsideration implements AIRankConsideration
{
	private int rank = 0;
	
	@Override
	public int getRank()
	{
		return rank;
	}

	@Override
	public void select(AIJob aiContext) {}

	@Override
	public void deselect(AIJob aiContext) {}

	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		rank = 0;

		Array<Entity> partySight = Queries.simulation.getPartySight(agent.party, false);
		Array<PointOfInterest> pois = Queries.simulation.getPointOfInterests(agent.party);
		
		float totalProjectedDamage = 0;

		// see if our party can see any enemies
		for(Entity enemy : partySight)
		{
			// Skips the agent's own party and anything not alive, so only living entities of other
			// parties add damage.
			if(enemy.party == agent.party || enemy.state != Entity.EntityState.Alive)
				continue;

			// get enemy's weapon
			Weapon enemyWeapon = (enemy.slotOne.getItem() instanceof Weapon)
				? enemy.getWeapon() : AI.fallbackWeapon;

			// now check to see if enemy's weapon can hit us
			if(Queries.entities.canTileAttackTile(enemy.tileX, enemy.tileY, 
					agent.tileX, agent.tileY, 
					enemy.getWeaponAttribute(Weapon.WeaponAttribute.Range, enemyWeapon)))
			{
				DamageType damageType = enemyWeapon.getCurrentDamageTypes().get();
				// calculateDamage fills the damage type in place, and the projected health and
				// armor damage are read back from that same object right after.
				damageType.calculateDamage(
						enemy.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage, enemyWeapon),
						enemy.getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage, enemyWeapon),
						enemy.getWeaponAttribute(Weapon.WeaponAttribute.MinCritDamage, enemyWeapon),
						enemy.getWeaponAttribute(Weapon.WeaponAttribute.MaxCritDamage, enemyWeapon),
						enemy.getWeaponAttribute(Weapon.WeaponAttribute.CritChance, enemyWeapon),
						agent, enemy, 1);
				
				int projectedHealthDamage = damageType.getHealthDamage();
				int projectedArmorDamage = damageType.getArmorDamage();
				totalProjectedDamage += projectedHealthDamage + projectedArmorDamage;
			}
		}
		
		// see if there are POIs we can reach
		for(PointOfInterest poi : pois)
		{
			if(!Queries.ai.validatePOI(agent.party, poi))
				continue;
			
			// validatePOI runs before this cast, so only POIs the party accepts are treated as
			// holding an entity.
			Entity enemy = (Entity)poi.data;
			Array<IntVector2> sidesteps = new Array<IntVector2>(Queries.tiles.getSidestepTiles(enemy));
			if(sidesteps.size == 0 || enemy.state != Entity.EntityState.Alive)
				continue;
			
			// get enemy's weapon
			Weapon enemyWeapon = (enemy.slotOne.getItem() instanceof Weapon)
				? enemy.getWeapon() : AI.fallbackWeapon;
		
			for(int i=0; i<sidesteps.size; ++i)
			{
				IntVector2 sidestep = sidesteps.get(i);
				if(Queries.entities.canSidestepAttackEntity(
						sidestep.x, sidestep.y, agent, 
						enemy.getWeaponAttribute(Weapon.WeaponAttribute.Range, enemyWeapon)))
				{
					DamageType damageType = enemyWeapon.getCurrentDamageTypes().get();
					damageType.calculateDamage(
							enemy.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage, enemyWeapon),
							enemy.getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage, enemyWeapon),
							enemy.getWeaponAttribute(Weapon.WeaponAttribute.MinCritDamage, enemyWeapon),
							enemy.getWeaponAttribute(Weapon.WeaponAttribute.MaxCritDamage, enemyWeapon),
							enemy.getWeaponAttribute(Weapon.WeaponAttribute.CritChance, enemyWeapon),
							agent, enemy, 1);
					
					int projectedHealthDamage = damageType.getHealthDamage();
					int projectedArmorDamage = damageType.getArmorDamage();
					totalProjectedDamage += projectedHealthDamage + projectedArmorDamage;

					// Only the first sidestep tile from which the enemy can reach the agent is
					// counted, so each enemy adds its damage at most once in this loop.
					break;
				}
			}
		}
		
		int totalHealthAndArmor = agent.getAttribute(Entity.EntityAttribute.CurrentHealth) 
				+ agent.getAttribute(Entity.EntityAttribute.CurrentArmor);
		
		// Float division: with 15 health plus armor, 40 damage gives 2.67 and rank 1, while 30
		// gives exactly 2 and rank -1, because the test is strictly greater.
		float quotient = totalProjectedDamage / totalHealthAndArmor;
		if(quotient > 2)
			rank = 1;
		else
			rank = -1;
	}

	@Override
	public AIConsideration getClone()
	{
		DeathConsideration consideration = new DeathConsideration();
		consideration.rank = rank;
		
		return consideration;
	}
}
