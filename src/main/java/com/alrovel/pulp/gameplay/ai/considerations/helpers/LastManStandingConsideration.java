/*
 * Picks one of two configured ranks according to whether the agent's party has exactly one member.
 * think reads agent.party.getMembers().size and uses rankPositiveValue when it is 1 and
 * rankNegativeValue for any other size, including 0. Both default to 0, so the rank only changes
 * once it is configured.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class LastManStandingConsideration implements AIRankConsideration
{
	@JsonSerialize(name = "rank-positive")
	private int rankPositiveValue = 0;

	@JsonSerialize(name = "rank-negative")
	private int rankNegativeValue = 0;

	private int rank;

	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		rank = 0;
		
		// Exact equality: a party of 2 and an empty party both take the negative branch.
		if( agent.party.getMembers().size == 1 )
		{
			rank = rankPositiveValue;
		}
		else
		{
			rank = rankNegativeValue;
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
		// Copies both configured ranks along with the last result.
		LastManStandingConsideration rankConsideration = new LastManStandingConsideration();

		rankConsideration.rank = this.rank;
		rankConsideration.rankNegativeValue = this.rankNegativeValue;
		rankConsideration.rankPositiveValue = this.rankPositiveValue;

		return rankConsideration;
	}

}
