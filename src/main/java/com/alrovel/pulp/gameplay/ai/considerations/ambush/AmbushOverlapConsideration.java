/*
 * Lowers an ambush's weight when its targets are already covered by ambushes that the agent's
 * party holds. Each pairing of a target entity with an existing party ambush that contains it
 * halves the multiplier.
 */
package com.alrovel.pulp.gameplay.ai.considerations.ambush;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AmbushOverlapConsideration extends AIWeightedMultiplierConsideration<Ambush> {

  @Override
  public void think(AIJob aiContext, Entity agent, Ambush target) {
    Array<Ambush> existingPartyAmbushes = Queries.simulation.getAmbushesByParty(agent.party);
    // Starts neutral at 1 and halves per overlap: one target in 1 existing ambush and another in 2
    // gives 0.5^3 = 0.125.
    float mul = 1;
    // If any of the ambush targets are already targeted, reduce the score
    for (int i = 0; i < target.containedEntities.size; i++) {
      Entity targetEntity = target.containedEntities.get(i);
      for (int j = 0; j < existingPartyAmbushes.size; j++) {
        Ambush other = existingPartyAmbushes.get(j);
        // The identity flag makes this match the same entity object, not an equal one.
        if (other.containedEntities.contains(targetEntity, true)) {
          mul *= 0.5f;
        }
      }
    }
    multiplier = mul;
  }

  @Override
  public void select(AIJob aiContext) {

  }

  @Override
  public void deselect(AIJob aiContext) {

  }

  @Override
  public AIConsideration getClone() {
    AmbushOverlapConsideration consideration = new AmbushOverlapConsideration();
    consideration.cloneSet(this);
    return consideration;
  }
}
