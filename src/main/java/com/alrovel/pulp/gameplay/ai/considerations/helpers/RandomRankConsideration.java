/*
 * On each think, applies rankValue with probability chance and otherwise gives rank 0.
 * MathUtils.random(1f) draws from [0, 1). getRank returns the latest result, so with chance 0.5
 * about half of the calls apply the rank.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class RandomRankConsideration implements AIRankConsideration
{
	@JsonSerialize(name = "rank")
	private int rankValue = 0;

	@JsonSerialize(name = "chance")
	private float chance = 0.5f;

	private int rank;

	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		rank = 0;	

		// Because of the strict comparison, chance 0 never applies the rank and chance 1 always
		// does.
		if( MathUtils.random(1f) < chance )
		{
			rank = rankValue;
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
		RandomRankConsideration rankConsideration = new RandomRankConsideration();
		rankConsideration.rank = this.rank;
		rankConsideration.rankValue = this.rankValue;
		rankConsideration.chance = this.chance;

		return rankConsideration;
	}
}
