/*
 * Favors moving only when the party sees entities and none of another party is close to the agent.
 * The rank is 1 in that case. It is -2 when a sighted entity of another party lies within the
 * agent's ideal range scaled by idrModifier, or when the party sees nothing at all.
 */
package com.alrovel.pulp.gameplay.ai.considerations.move;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class OutsideCombatConsideration implements AIRankConsideration
{
	private int rank = 0;
	
	@JsonSerialize
	public float idrModifier = 2f;
	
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
		Array<Entity> partySight = Queries.simulation.getPartySight(agent.party, false);
		boolean isWithinRange = false;
		int idr = Queries.entities.getEntityIdealRange(agent);
		
		for(int i=0; i<partySight.size; ++i)
		{
			Entity enemy = partySight.get(i);
			if(enemy.party != agent.party)
			{
				int distance = Queries.tiles.getTileDistance(
						agent.tileX, agent.tileY, enemy.tileX, enemy.tileY);
				
				// With an ideal range of 3 and the default modifier of 2, any such entity within 6
				// tiles sets the flag.
				if(distance <= idr * idrModifier)
					isWithinRange = true;
			}
		}
		
		// If the party sees only its own members, the flag stays false and the size is above zero,
		// so the rank is 1.
		if(isWithinRange || partySight.size == 0)
			// No-go
			rank = -2;
		else
			rank = 1;
	}

	@Override
	public AIConsideration getClone()
	{
		OutsideCombatConsideration consideration = new OutsideCombatConsideration();
		consideration.rank = rank;
		consideration.idrModifier = idrModifier;
		
		return consideration;
	}
}
