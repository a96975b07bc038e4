package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

/**
 * When the simulation is in the setup turn and this option has not been selected yet, rank will equal rankValue,
 * but will rank all other cases very low.
 * Used to pick 'opening shot' destinations.
 */
public class OpeningMoveConsideration implements AIRankConsideration {
    private int rank;
    private boolean hasBeenSelected = false;

    @JsonSerialize(name="rank")
    private int rankValue = -1;

    public OpeningMoveConsideration() {
        rank = 0;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public void select(AIJob aiContext) {
        // The flag is never cleared on this instance. Once selected, later thinks rank -99 even
        // during the setup turn.
        hasBeenSelected = true;
    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void think(AIJob aiContext, Entity agent, Object target) {
        if (Queries.getTacticalSimulation().isSetupTurn() && !hasBeenSelected) {
            rank = rankValue;
        }
        else {
            rank = -99;
        }
    }

    @Override
    public AIConsideration getClone() {
        OpeningMoveConsideration consideration = new OpeningMoveConsideration();
        consideration.rank = rank;
        consideration.rankValue = rankValue;
        // hasBeenSelected is copied so that a clone of a used option does not offer a second
        // opening move.
        consideration.hasBeenSelected = hasBeenSelected;

        return consideration;
    }
}
