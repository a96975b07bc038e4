/*
 * Returns a fixed multiplier and rank, set by configuration or by the two-argument constructor.
 * think, select and deselect do nothing, so the values never change during play. The defaults of
 * 1.0 and 0 apply when nothing is configured.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIMultiplierConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class TuningConsideration implements AIMultiplierConsideration, AIRankConsideration 
{
	@JsonSerialize
	private float multiplier = 1.0f;
	
	@JsonSerialize
	private int rank = 0;

	public TuningConsideration()
	{
	}

	@Override
	public void select(AIJob aiContext)
	{
	}

	@Override
	public void deselect(AIJob aiContext)
	{
	}
	
	public TuningConsideration(float multiplier, int rank)
	{
		this.multiplier = multiplier;
		this.rank = rank;
	}

	@Override
	public float getMultiplier()
	{
		return multiplier;
	}

	@Override
	public int getRank()
	{
		return rank;
	}


	@Override
	public AIConsideration getClone()
	{
		// The clone gets the same two values through the constructor.
		return new TuningConsideration(multiplier, rank);  
	}

	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		
	}
}
