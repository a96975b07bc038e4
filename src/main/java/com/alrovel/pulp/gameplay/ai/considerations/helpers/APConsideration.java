/*
 * Applies a configured rank and multiplier only when the agent's current action points equal the
 * configured ap exactly. think resets rankResult to 0 and the inherited multiplier to 1, then
 * swaps in rankValue and multiplierValue on a match. getRank and the multiplier reflect the latest
 * think. With ap 2, an agent at 2 AP gets the configured pair, and one at 1 or 3 AP gets 0 and 1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class APConsideration extends AIWeightedMultiplierConsideration<IntVector2> implements AIRankConsideration<IntVector2>
{
	/**
	 * Compared by equality, not as a minimum.
	 */
	@JsonSerialize
	private int ap;
	
	@JsonSerialize(name="rank")
	private int rankValue = 0;
	
	@JsonSerialize(name="multiplier")
	private float multiplierValue = 1;
	
	private int rankResult;
	
	@Override
	public int getRank()
	{
		return rankResult;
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
    public void think(AIJob aiContext, Entity agent, IntVector2 target)
	{
		// Reset so that a failed match never keeps the previous call's result.
		rankResult = 0;
		multiplier = 1;
		
		if( agent.getAttribute(Entity.EntityAttribute.CurrentActionPoints) == ap )
		{
			rankResult = rankValue;
			multiplier = multiplierValue;
		}
	}
	
	@Override
	public AIConsideration getClone()
	{
		APConsideration consideration = new APConsideration();
		// Base-class state goes through cloneSet; the lines below copy this class's own
		// configuration and last result.
		consideration.cloneSet(this);
		consideration.multiplierValue = multiplierValue;
		consideration.rankValue = rankValue;
		consideration.rankResult = rankResult;
		consideration.ap = ap;
		return consideration;
	}

}
