/*
 * Opts out of moving when the agent already stands next to the enemy held in memory as its target.
 * The rank is -1 at a tile distance of 1, 1 at any other distance, and 0 when memory holds no
 * target.
 */
package com.alrovel.pulp.gameplay.ai.considerations.move;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class DistanceToMeleeTargetOptOut implements AIRankConsideration
{
	private int rank;
	
	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		Entity enemy = (Entity)agent.memory.getObject(Memory.MemoryIdentifiers.TargetEnemy);
		rank = 0;
		
		if(enemy != null)
		{
			int distanceToEnemy = Queries.tiles.getTileDistance(
					agent.tileX, agent.tileY, enemy.tileX, enemy.tileY);
			
			// Adjacency is the only case that opts out; a target two tiles away already gives rank
			// 1.
			if(distanceToEnemy == 1)
				rank = -1;
			else
				rank = 1;
		}
	}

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
	public AIConsideration getClone()
	{
		DistanceToMeleeTargetOptOut consideration = new DistanceToMeleeTargetOptOut();
		consideration.rank = rank;
		
		return consideration;
	}
}
