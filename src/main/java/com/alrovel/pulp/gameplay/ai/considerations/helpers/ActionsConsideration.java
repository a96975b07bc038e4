/*
 * Chooses between two configured rank-and-multiplier pairs, depending on whether
 * Queries.entities.canEntityDoNumberOfActions says the agent can still perform actionsAvailable
 * actions. Unlike APConsideration, both outcomes carry their own values, so a mismatch can apply a
 * penalty instead of falling back to neutral. think always writes rankResult and the inherited
 * multiplier from one branch, so nothing from an earlier call survives, and getRank returns that
 * value.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ActionsConsideration extends AIWeightedMultiplierConsideration<IntVector2> implements AIRankConsideration<IntVector2>
{	
	/**
	 * The action count passed to the query on every think.
	 */
	@JsonSerialize(name="actions-available")
	private int actionsAvailable;
	
	/**
	 * The match pair applies when the query returns true and the mismatch pair applies otherwise.
	 * With the defaults of rank 0 and multiplier 1 for both, an unconfigured instance gives 0 and
	 * 1 in either case.
	 */
	@JsonSerialize(name="rank-match")
	private int rankMatchValue = 0;
	
	@JsonSerialize(name="multiplier-match")	
	private float multiplierMatchValue = 1;	
	
	@JsonSerialize(name="rank-mismatch")
	private int rankMismatchValue = 0;
	
	@JsonSerialize(name="multiplier-mismatch")	
	private float multiplierMismatchValue = 1;	

	private int rankResult;
	
	@Override
	public int getRank()
	{
		return this.rankResult;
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
		rankResult = 0;
		multiplier = 1;
		
		if( Queries.entities.canEntityDoNumberOfActions(agent, actionsAvailable) )
		{
			rankResult = rankMatchValue;
			multiplier = multiplierMatchValue;
		}
		else
		{
			rankResult = rankMismatchValue;
			multiplier = multiplierMismatchValue;
		}
	}
	
	@Override
	public AIConsideration getClone()
	{
		ActionsConsideration consideration = new ActionsConsideration();
		// Base-class state goes through cloneSet; the lines below copy both configured pairs, the
		// count and the last rank.
		consideration.cloneSet(this);
		
		consideration.multiplierMatchValue = multiplierMatchValue;
		consideration.rankMatchValue = rankMatchValue;
		consideration.multiplierMismatchValue = multiplierMismatchValue;
		consideration.rankMismatchValue = rankMismatchValue;
		consideration.rankResult = rankResult; 
		consideration.actionsAvailable = actionsAvailable;
		return consideration;
	}
}
