/*
 * Vetoes a move if an ambush would stop the agent on its path and the party can see that ambush's
 * source. It reads the move option stored in agent memory and walks the longest walkable path
 * toward its target. It then asks where an ambush would halt the agent on that path and sets the
 * rank to -2 when the party can see one of those ambush sources.
 */
package com.alrovel.pulp.gameplay.ai.considerations.move;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MoveAmbushConsideration implements AIRankConsideration
{
	private int rank;
	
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
		AIOption<IntVector2> moveOption = 
				(AIOption<IntVector2>)agent.memory.getObject(Memory.MemoryIdentifiers.MoveOption);
		// With no move option or no path, the rank stays neutral at 0.
		if(moveOption == null)
			return;
		IntVector2 targetTile = moveOption.getTarget();
		Array<IntVector2> path = Queries.entities.getMaxWalkablePathTowards(
				agent, targetTile.x, targetTile.y, false);
		if(path == null)
		{
			rank = 0;
			return;
		}
		
		IntVector2 stopNode = Queries.entities.checkPathForAmbush(agent, path, false);
		if(stopNode != null)
		{
			Array<Ambush> ambushes = Queries.simulation.getAmbushesForEntity(agent, stopNode.x, stopNode.y);
			// One visible ambush source is enough for the -2 rank. If every ambush at the stop
			// tile comes from an unseen source, the rank stays 0.
			for(int i=0; i<ambushes.size; ++i)
			{
				Ambush ambush = ambushes.get(i);
				if(Queries.simulation.canPartySeeEntity(agent.party, ambush.source, false))
				{
					// No-go
					rank = -2;
					return;
				}
			}
		}
		else
		{
			rank = 0;
		}
	}

	@Override
	public AIConsideration getClone()
	{
		MoveAmbushConsideration consideration = new MoveAmbushConsideration();
		consideration.rank = rank;
		
		return consideration;
	}
}
