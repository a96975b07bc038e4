/*
 * Scores an agent 1 when its weapon's magazine is empty and 0 otherwise, giving a weighted score
 * an all-or-nothing reload signal.
 */
package com.alrovel.pulp.gameplay.ai.considerations.misc;

import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class NeedsReloadingConsideration extends AIWeightedScoreConsideration
{
	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		Weapon weapon = agent.getWeapon();
		// Only exactly zero rounds counts, so a partly used magazine still scores 0. The agent
		// must hold a weapon, because the result of getWeapon is dereferenced without a check.
		if(weapon.currentMag == 0)
			score = 1f;
		else
			score = 0f;
	}
	
	@Override
	public void select(AIJob aiContext) {}

	@Override
	public void deselect(AIJob aiContext) {}
	
	@Override
	public AIConsideration getClone()
	{
		NeedsReloadingConsideration consideration = new NeedsReloadingConsideration();
		consideration.cloneSet(this);
		
		return consideration;
	}	
}
