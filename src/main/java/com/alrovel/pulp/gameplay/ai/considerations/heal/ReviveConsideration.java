/*
 * Ranks a revive action by whether any ally corpse lies within throwing range of the agent's
 * active grenade. think searches a circle centred on the agent's tile, with the grenade's
 * ThrowDistance as its radius, and sets rank 1 when at least one corpse is found and -1 otherwise.
 * Unlike most of these considerations, it never ends think with rank 0.
 */
package com.alrovel.pulp.gameplay.ai.considerations.heal;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ReviveConsideration  implements AIRankConsideration
{

	private int rank = 0;
	
	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		Grenade grenade = agent.getActiveGrenade();
		Array<Entity> entities = Queries.entities.getAllyCorpsesInCircle(agent, agent.tileX, agent.tileY, grenade.getItemAttribute(Grenade.GrenadeAttribute.ThrowDistance), Entity.EntityType.Undead);
		this.rank = 0;
		if( entities.size > 0 )
		{
			rank = 1;
		}
		else
		{
			rank = -1;
		}	
	}

	@Override
	public int getRank()
	{
		return this.rank;
	}

	@Override
	public void select(AIJob aiContext)
	{
	}

	@Override
	public void deselect(AIJob aiContext)
	{
	}
	
	@Override
	public AIConsideration getClone()
	{
		ReviveConsideration consideration = new ReviveConsideration();
		// Only the last rank is copied; there is no configuration to carry over.
		consideration.rank = this.rank;
		
		return consideration;
	}
}
