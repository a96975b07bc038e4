/*
 * Keeps a cooldown for this instance. select stores the current turn in selectTurn, and think
 * applies rankValue while the current turn minus selectTurn is at most cooldown, giving 0
 * otherwise. selectTurn starts at -1, which think treats as never selected, so the rank stays 0
 * until select has run.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class TurnsSinceConsideration implements AIRankConsideration
{
	private int rank = 0;
	
	private int selectTurn = -1;
	
	@JsonSerialize
	private int cooldown = 0;

	@JsonSerialize(name="rank")
	private int rankValue = -1;
		
	@Override
	public int getRank()
	{
		return this.rank;
	}

	@Override
	public void select(AIJob aiContext)
	{
		selectTurn = Queries.getTacticalSimulation().getCurrentTurnNumber();
	}

	@Override
	public void deselect(AIJob aiContext)
	{
		
	}

	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		final int currentTurnNumber = Queries.getTacticalSimulation().getCurrentTurnNumber();
		// Example: selected on turn 3 with cooldown 1, turns 3 and 4 give rankValue and turn 5
		// gives 0. With cooldown 0, only the selecting turn does.
		if( currentTurnNumber - selectTurn <= cooldown && selectTurn != -1 )
		{
			rank = rankValue;
		}
		else
		{
			rank = 0;
		}	
	}

	@Override
	public AIConsideration getClone()
	{
		// selectTurn is not copied, so a clone starts at -1 and ignores earlier selections.
		TurnsSinceConsideration consideration = new TurnsSinceConsideration();
		consideration.rank = this.rank;
		consideration.rankValue = this.rankValue;
		consideration.cooldown = this.cooldown;
		return consideration;
	}
}
