/*
 * Chooses the best tile the agent can walk to and shares it through agent memory. It gathers
 * walkable tiles, optionally only cover tiles, and scores them with a nested reasoner built from
 * the consideration set named by profile. It takes the winner's modified score as its own and
 * stores the winner under the move-option memory key until the end of the turn.
 * CurrentPositionConsideration and MoveAmbushConsideration read that entry, so they only see a
 * move option after this has run.
 */
package com.alrovel.pulp.gameplay.ai.considerations.move;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIConsiderationSet;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class WalkableTilesConsideration extends AIWeightedScoreConsideration
{
	@JsonSerialize
	private String profile;
	@JsonSerialize
	private int ap;
	@JsonSerialize
	private boolean coverOnly;
	@JsonSerialize
	public boolean allowCoverJumps = false;
	
	private AIReasoner tileReasoner;
	
	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		if(tileReasoner == null)
			setup();
		
		Array<IntVector2> tiles = Queries.entities.getWalkableTiles(agent, 0, coverOnly);
		tileReasoner.setOptionFromTargets(tiles, AIOption.RankingMode.Min);
		tileReasoner.think(aiContext, agent);
		AIOption selected = tileReasoner.getSelected();
		
		// No walkable tiles or no winning option gives a score of 0.
		if(selected == null)
			score = 0;
		else
			score = selected.getModifiedScore();
		
		// Add our move option to agent memory
		agent.memory.putObject(Memory.MemoryIdentifiers.MoveOption, selected, Memory.MemoryExpiry.EndOfTurn);
	}
	
	private void setup()
	{
		GameScene scene = Queries.getTacticalSimulation().getGameScene();
		AIConsiderationSet set = scene.ai.getConsiderationSet(profile);
		tileReasoner = new AIReasoner<IntVector2>(set.considerations);
	}
	
	/**
	 * Both getters need think to have run at least once, because the reasoner is created there.
	 */
	public AIOption<IntVector2> getSelectedOption()
	{
		return tileReasoner.getSelected();
	}
	
	public AIReasoner getTileReasoner()
	{
		return tileReasoner;
	}

	@Override
	public void select(AIJob aiContext) {}

	@Override
	public void deselect(AIJob aiContext) {}
	
	@Override
	public AIConsideration getClone()
	{
		WalkableTilesConsideration consideration = new WalkableTilesConsideration();
		consideration.cloneSet(this);
		consideration.profile = profile;
		consideration.ap = ap;
		consideration.coverOnly = coverOnly;
		consideration.allowCoverJumps = allowCoverJumps;
		
		// A clone copies the nested reasoner's settings only if one exists; otherwise it builds
		// its own on first think.
		if(tileReasoner != null)
		{
			consideration.tileReasoner = new AIReasoner<IntVector2>();
			consideration.tileReasoner.cloneSet(tileReasoner);
		}
		
		return consideration;
	}
}
