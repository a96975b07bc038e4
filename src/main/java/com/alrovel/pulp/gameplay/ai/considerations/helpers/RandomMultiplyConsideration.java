package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIMultiplierConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

/**
 * Produces a random multiplier between 1 and multiplierValue and draws a new one on each think.
 * getMultiplier returns the latest draw, or, before any think, the value given to the constructor,
 * which is 0 for the no-argument constructor. With the default 1.5, draws fall between 1 and 1.5.
 */
public class RandomMultiplyConsideration implements AIMultiplierConsideration
{
	@JsonSerialize(name = "multiplier")
	public float multiplierValue = 1.5f;

	/**
	 * The latest drawn value; it is not serialized.
	 */
	float multiplier;

	public RandomMultiplyConsideration(float multiplier)
	{
		this.multiplier = multiplier;
	}

	public RandomMultiplyConsideration()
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
	public float getMultiplier()
	{
		return multiplier;
	}

	@Override
	public AIConsideration getClone()
	{
		// The clone carries both the latest draw and the configured bound.
		RandomMultiplyConsideration multiplyConsideration = new RandomMultiplyConsideration(multiplier);
		multiplyConsideration.multiplierValue = multiplierValue;
		return multiplyConsideration;
	}

	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		// A multiplierValue below 1 makes this negative, so a value of 0.5 yields draws between
		// 0.5 and 1.
		float deltaAmount = multiplierValue - 1;
		float amount = 1f + MathUtils.random(0, deltaAmount);
		multiplier = amount;
	}

}
