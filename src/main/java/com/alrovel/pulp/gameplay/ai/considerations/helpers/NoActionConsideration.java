/*
 * Applies a configured rank and multiplier only when every slot returned by the agent's
 * getCurrentActions is non-null. think resets rankResult to 0 and the inherited multiplier to 1,
 * and returns at the first null slot. An empty array has no null slot, so it also receives the
 * configured pair.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class NoActionConsideration extends AIWeightedMultiplierConsideration<IntVector2> implements AIRankConsideration<IntVector2>
{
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
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        this.rankResult = 0;
        multiplier = 1;
        // Returning early leaves the reset values in place: for slots [action, null], the loop
        // exits at index 1 and the rank stays 0.
        for (int i = 0; i < agent.getCurrentActions().length; i++) {
            if (agent.getCurrentActions()[i] == null) return;
        }

        // Reached only when the loop found no null slot.
        rankResult = rankValue;
        multiplier = multiplierValue;
    }


	@Override
	public AIConsideration getClone()
	{
		NoActionConsideration consideration = new NoActionConsideration();
		// Base-class state goes through cloneSet; the lines below copy this class's own fields.
		consideration.cloneSet(this);
		consideration.multiplierValue = multiplierValue;
		consideration.rankValue = rankValue;
		consideration.rankResult = rankResult; 

		return consideration;	
	}
}
