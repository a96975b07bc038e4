/*
 * Supplies a fixed score, taken from configuration or from the constructor. think does nothing, so
 * getScore returns the same value on every call and ignores the agent and the target.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ScoreConsideration implements AIScoreConsideration
{
	@JsonSerialize
	private float score = 0;
	
	public ScoreConsideration()
	{
	}

	/**
	 * getClone uses this to copy the configured score.
	 */
	public ScoreConsideration(float score)
	{
		this.score  = score;
	}

	@Override
	public float getScore()
	{
		return score;
	}



	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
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
	
	@Override
	public AIConsideration getClone()
	{
		return new ScoreConsideration(score);
	}

}
