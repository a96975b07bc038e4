/*
 * Rates healing as worth doing when the agent or any living neighbouring ally is below a set
 * fraction of its health. think gathers the neighbouring allies, appends the agent itself, and
 * stops at the first entity under healthMinimum; then it sets both rank and the inherited score to
 * 1, and otherwise leaves both at 0. getRank reports the result of the latest think, so think must
 * run before the rank is read.
 */
package com.alrovel.pulp.gameplay.ai.considerations.heal;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HealConsideration extends AIWeightedScoreConsideration implements AIRankConsideration
{
	/**
	 * A fraction of maximum health, not an amount: with 0.75, an entity at 74 of 100 counts as in
	 * need and one at 75 does not.
	 */
	@JsonSerialize(name="health-min")
	public float healthMinimum = 0.75f;
	
	private int rank = 0;
	
	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		Array<Entity> entities = Queries.entities.getAliveNeighbouringAllies(agent);
		
		// Reset first so that an earlier result never carries over when nobody is hurt.
		this.rank = 0;	
		this.score = 0;
		
		boolean neighbourInNeed = false;
		
		// Adding the agent lets it justify healing itself.
		entities.add(agent);
		
		for( Entity neighbour : entities )
		{
			// Both values are cast to float so the ratio keeps its fraction, e.g. 30 of 40 gives
			// 0.75 rather than 0.
			float healthPercentage = (float)neighbour.getAttribute(Entity.EntityAttribute.CurrentHealth)/(float)neighbour.getAttribute(Entity.EntityAttribute.Health);
		
			if( healthPercentage < this.healthMinimum )
			{
				neighbourInNeed = true;
				// One entity in need is enough, so the rest are skipped.
				break;
			}
		}
		
		if( neighbourInNeed )
		{
			rank = 1;
			score = 1;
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
		HealConsideration consideration = new HealConsideration();
		consideration.rank = this.rank;
		consideration.healthMinimum = this.healthMinimum;
		
		return consideration;
	}
}
