/*
 * Applies rankValue while an action class is within a cooldown stored in the AI team combat data.
 * select records the current turn number against the class of the job's selected action. think
 * reads the turn stored for the class of the reasoner's current action and applies rankValue while
 * it is no more than cooldown turns old. The record lives in that shared data rather than in this
 * object and is keyed only by class, so every instance reading the same class sees the same
 * cooldown.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class TeamTurnsSinceConsideration implements AIRankConsideration
{
	private int rank = 0;

	@JsonSerialize
	private int cooldown = 0;

	@JsonSerialize(name = "rank")
	private int rankValue = -1;

	@Override
	public int getRank()
	{
		return this.rank;
	}

	@Override
	public void select(AIJob aiContext)
	{
		Queries.ai.getAITeamCombatData().setLastTurnSinceAction(aiContext.getSelectedAction().getClass(), Queries.getTacticalSimulation().getCurrentTurnNumber());
	}

	@Override
	public void deselect(AIJob aiContext)
	{

	}

	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		final int selectTurn = Queries.ai.getAITeamCombatData().getLastTurnSinceAction(aiContext.getReasoner().getCurrent().getClass());
		final int currentTurnNumber = Queries.getTacticalSimulation().getCurrentTurnNumber();
		// A stored turn of -1 counts as no selection. Example: selected on turn 4 with cooldown 2,
		// turns 4 to 6 give rankValue and turn 7 gives 0.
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
		// Copies only the configuration and the last rank; the recorded turn stays in the team
		// data.
		TeamTurnsSinceConsideration consideration = new TeamTurnsSinceConsideration();
		consideration.rank = this.rank;
		consideration.rankValue = this.rankValue;
		consideration.cooldown = this.cooldown;
		return consideration;
	}
}
