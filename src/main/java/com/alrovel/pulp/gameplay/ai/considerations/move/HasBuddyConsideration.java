/*
 * Ranks a position by whether another party member stands right next to the agent. The rank starts
 * at noRank and switches to yesRank at the first ally, other than the agent itself, found at tile
 * distance 1, optionally limited to one entity type. Both ranks and the type are configurable
 * through JSON.
 */
package com.alrovel.pulp.gameplay.ai.considerations.move;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HasBuddyConsideration implements AIRankConsideration
{
	private int rank;
	
	@JsonSerialize(name="yes-rank")
	public int yesRank = 1;
	
	@JsonSerialize(name="no-rank")
	public int noRank = -2;
	
	@JsonSerialize
	public Entity.EntityType entityType = Entity.EntityType.Nazi;
	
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
		Array<Entity> allies = agent.party.getMembers();
		rank = noRank;
		for(Entity ally : allies)
		{
			// A null entityType drops the type filter, so any adjacent party member counts.
			if(ally == agent || (entityType != null && ally.entityType != entityType))
				continue;
			
			int distance = Queries.tiles.getTileDistance(
					agent.tileX, agent.tileY, ally.tileX, ally.tileY);
			
			if(distance == 1)
			{
				rank = yesRank;
				break;
			}
		}
	}

	@Override
	public AIConsideration getClone()
	{
		// The clone copies the configured ranks and type along with the last computed rank.
		HasBuddyConsideration consideration = new HasBuddyConsideration();
		consideration.rank = rank;
		consideration.yesRank = yesRank;
		consideration.noRank = noRank;
		consideration.entityType = entityType;
		
		return consideration;
	}

}
