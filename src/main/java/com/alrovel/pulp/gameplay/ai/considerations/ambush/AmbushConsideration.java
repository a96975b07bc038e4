/*
 * Scores an agent's best available ambush by running a nested reasoner over every ambush the agent
 * can perform. The reasoner is built on the first think call from the consideration set that
 * profile names in the scene's AI. The score and rank of the reasoner's selected option become
 * this consideration's own. When there are no ambushes, or nothing is selected, the score is 0 and
 * the rank is -1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.ambush;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIConsiderationSet;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AmbushConsideration extends AIWeightedScoreConsideration implements AIRankConsideration {

  /**
   * Key of the consideration set that setup requests from the scene's AI; it is read from JSON.
   */
  @JsonSerialize
  private String profile;


  /**
   * Stays null until the first think call, so getSelected depends on think having run at least
   * once.
   */
  private AIReasoner ambushReasoner;
  private int rank = 0;

  /**
   * Needs the tactical simulation's game scene to exist, and needs profile to name a set that the
   * scene's AI can return.
   */
  private void setup() {
    GameScene scene = Queries.getTacticalSimulation().getGameScene();
    AIConsiderationSet set = scene.ai.getConsiderationSet(profile);
    ambushReasoner = new AIReasoner(set.considerations);
  }

  @Override
  public void think(AIJob aiContext, Entity agent, Object target) {
    if (ambushReasoner == null) {
      setup();
    }

    // Reset on every call so that a rank from an earlier think cannot leak into this result.
    rank = 0;
    // Get ambushes the consideration holder is capable of doing
    Array<Ambush> ambushOptions = Queries.entities.getAmbushOptionsForEntity(agent);

    // With no ambush options the reasoner is not run at all, and rank -1 marks this consideration
    // as unavailable.
    if (ambushOptions.size == 0) {
      score = 0;
      rank = -1;
    } else {
      // Analyze ambushes using the element's reasoner
      ambushReasoner.setOptionFromTargets(ambushOptions, AIOption.RankingMode.Min);
      ambushReasoner.think(aiContext, agent);

      // Return the top score
      AIOption selected = ambushReasoner.getSelected();
      // A missing selection is treated the same as having no options: score 0, rank -1.
      if (selected != null) {
        score = selected.getModifiedScore();
        rank = selected.getRank();
      } else {
        score = 0;
        rank = -1;
      }
    }
  }

  @Override
  public int getRank() {
    return rank;
  }

  @Override
  public void select(AIJob aiContext) {

  }

  @Override
  public void deselect(AIJob aiContext) {

  }

  /**
   * Hands back the nested reasoner's pick from the most recent think.
   */
  public AIOption<Ambush> getSelected() {
    return ambushReasoner.getSelected();
  }

  @Override
  public AIConsideration getClone() {
    AmbushConsideration consideration = new AmbushConsideration();
    consideration.cloneSet(this);
    consideration.profile = profile;
    consideration.rank = rank;
    // The copied reasoner is present only if this instance has already thought; otherwise the
    // clone builds its own lazily from profile.
    if (ambushReasoner != null) {
      consideration.ambushReasoner = new AIReasoner();
      consideration.ambushReasoner.cloneSet(ambushReasoner);
    }
    return consideration;
  }
}
