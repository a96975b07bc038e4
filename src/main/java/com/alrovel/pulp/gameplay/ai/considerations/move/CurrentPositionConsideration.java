/*
 * Weighs staying on the agent's current tile against the move target chosen elsewhere. It scores
 * the current tile with the consideration set named by profile and reads the move option that
 * WalkableTilesConsideration stores in agent memory. It then sets the multiplier to zero when
 * staying is at least as good, and above one when moving is better. When memory holds no move
 * option, the move score counts as 0.
 */
package com.alrovel.pulp.gameplay.ai.considerations.move;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIConsiderationSet;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.ai.math.UtilityCurve;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CurrentPositionConsideration extends AIWeightedMultiplierConsideration
{
	/**
	 * Resolved from the scene's AI on the first think and kept afterwards. Clones leave it null
	 * and resolve their own.
	 */
	private AIConsiderationSet set;
	private AIOption option;
	
	@JsonSerialize
	private String profile;
	
	@JsonSerialize
	private UtilityCurve utilityCurve = new UtilityCurve.Inverse();
	
	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		if(set == null)
		{
			GameScene scene = Queries.getTacticalSimulation().getGameScene();
			set = scene.ai.getConsiderationSet(profile);
		}
		
		IntVector2 currentPosition = new IntVector2(agent.tileX, agent.tileY);
		// A fresh option wraps the current tile on every think, so its score reflects where the
		// agent stands now.
		option = new AIOption<IntVector2>(currentPosition);
		option.setConsiderations(set.considerations);
		option.think(aiContext, agent);
		
		// Our score is our weighted baseline, modified by the current position
		// compared to the move find tiles consideration
		float score = option.getModifiedScore();
		AIOption moveOption = (AIOption)agent.memory.getObject(Memory.MemoryIdentifiers.MoveOption);
		float moveOptionScore = moveOption == null ? 0 : moveOption.getModifiedScore();
		
		// We prefer to stay in position, but the more valuable our move option
		// is, the more likely we will attempt to move.
		if(score >= moveOptionScore)
		{
			multiplier = 0;
		}
		else
		{
			float difference = moveOptionScore-score;
			// For example, a current-tile score of 0.4 against a move score of 0.7 gives a
			// multiplier of 1 + 0.3 = 1.3.
			multiplier = 1 + difference;
		}
	}

	@Override
	public void select(AIJob aiContext) {}

	@Override
	public void deselect(AIJob aiContext) {}

	@Override
	public AIConsideration getClone()
	{
		CurrentPositionConsideration consideration = new CurrentPositionConsideration();
		consideration.cloneSet(this);
		consideration.profile = profile;
		
		return consideration;
	}
}
