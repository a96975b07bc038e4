/*
 * Picks a point of interest for the agent and reports its score and rank to the enclosing
 * reasoner. It ranks the party's validated POIs with a nested reasoner built from the
 * consideration set named by profile. It copies the selected option's score and rank as its own.
 * On select it marks that POI as tracked by the agent, and on deselect it clears the mark.
 */
package com.alrovel.pulp.gameplay.ai.considerations.move;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIConsiderationSet;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class POIConsideration extends AIWeightedScoreConsideration
	implements AIRankConsideration
{
	@JsonSerialize
	private String profile;
	/**
	 * Created on the first think from the profile's set. A clone gets a copy only if this instance
	 * already had one; otherwise it builds its own on first think.
	 */
	private AIReasoner poiReasoner;

	private int rank = 0;

	private void setup()
	{
		GameScene scene = Queries.getTacticalSimulation().getGameScene();
		AIConsiderationSet set = scene.ai.getConsiderationSet(profile);
		poiReasoner = new AIReasoner<PointOfInterest>(set.considerations);
	}

	@Override
	public void think(AIJob aiContext, Entity agent, Object target)
	{
		if(poiReasoner == null)
			setup();

		rank = 0;
		Array<PointOfInterest> pois = Queries.simulation.getValidatedPointOfInterests(agent.party);
		// No POIs gives score 0 and rank -1, and removes any POI option left in the agent's
		// memory.
		if(pois.size == 0)
		{
			score = 0.0f;
			rank = -1;
			
			agent.memory.clearObject(Memory.MemoryIdentifiers.POIOption);
		}
		else
		{
			poiReasoner.setOptionFromTargets(pois, AIOption.RankingMode.Min);
			poiReasoner.think(aiContext, agent);

			AIOption selected = poiReasoner.getSelected();
			// If the nested reasoner picks nothing, the same score 0 and rank -1 are used as when
			// there are no POIs.
			if(selected != null)
			{
				score = selected.getModifiedScore();
				rank = selected.getRank();
			}
			else
			{
				score = 0.0f;
				rank = -1;
			}
		}
	}

	@Override
	public int getRank()
	{
		return rank;
	}

	@Override
	public void select(AIJob aiContext)
	{
		// Expects think to have run and picked an option before this is called.
		AIOption selected = poiReasoner.getSelected();
		PointOfInterest poi = (PointOfInterest) selected.getTarget();
		poi.tracker = aiContext.getAgent();
	}

	@Override
	public void deselect(AIJob aiContext)
	{
		AIOption selected = poiReasoner.getSelected();
		if(selected != null)
		{
			PointOfInterest poi = (PointOfInterest) selected.getTarget();
			poi.tracker = null;
		}
	}

	/**
	 * Valid only after think has created the nested reasoner.
	 */
	public AIOption<PointOfInterest> getSelected()
	{
		return poiReasoner.getSelected();
	}

	@Override
	public AIConsideration getClone()
	{
		POIConsideration consideration = new POIConsideration();
		consideration.cloneSet(this);
		consideration.profile = profile;
		consideration.rank = rank;
		if(poiReasoner != null)
		{
			consideration.poiReasoner = new AIReasoner<PointOfInterest>();
			consideration.poiReasoner.cloneSet(poiReasoner);
		}

		return consideration;
	}
}
