/*
 * Holds an agent back from acting when its own tile is in ambush, though only some of the time.
 * think tests the agent's current tile with Queries.entities.isTargetTileInAmbush. On a hit, it
 * draws a float from PulpHero.volatileRandom and sets rank -2 when the draw exceeds
 * randomizeChance, logging either outcome. Off an ambush tile, or on a low draw, rank stays 0.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class IsInAmbushConsideration implements AIRankConsideration
{
	private int rank;

	/**
	 * Raising this makes the agent act despite the ambush more often: with 0.5, a draw of 0.7
	 * gives rank -2 and a draw of 0.3 leaves rank 0.
	 */
	@JsonSerialize(name="randomize-chance")
	public float randomizeChance = 0.5f;
	
	@Override
	public int getRank()
	{
		return rank;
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
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		// Reset first so that the previous call's -2 cannot linger.
		rank = 0;
		if( Queries.entities.isTargetTileInAmbush(agent, agent.tileX, agent.tileY) )
		{
			float random = PulpHero.volatileRandom.nextFloat();
			if( random > randomizeChance )
			{
				rank = -2;
				PulpHero.log.info("Avoiding action because of Ambush. {}>{}", random, randomizeChance);
			}
			else
			{
				PulpHero.log.info("Breaking Ambush even though we know the danger. {}<{}", random, randomizeChance);
			}
		}
	}

	@Override
	public AIConsideration getClone()
	{
		IsInAmbushConsideration consideration = new IsInAmbushConsideration();
		consideration.rank = rank;
		consideration.randomizeChance = randomizeChance;
		return consideration;
	}

}
