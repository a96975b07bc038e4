/*
 * Rates an agent's grenade throw by letting a nested reasoner pick the best tile within the
 * agent's throw distance, using the consideration set named by profile. The reasoner is built on
 * the first think call and reused after that. Each think call gives the reasoner the throwable
 * tiles, takes its selected option, and sets score and rank from it. The selected option is then
 * written to the agent's memory as the throw target until end of turn. Clones copy profile and
 * both ranks, and they copy the reasoner's set only when a reasoner already exists.
 */
package com.alrovel.pulp.gameplay.ai.considerations.attack;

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
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ThrowableTileConsideration extends AIWeightedScoreConsideration implements AIRankConsideration {

    @JsonSerialize
    private String profile;

    /**
     * Read from the JSON key "rank", this is the rank given when no usable tile is found. The live
     * rank field below is set by think and is not serialized.
     */
    @JsonSerialize(name = "rank")
    private int negativeRank;
    private int rank;

    /**
     * Built lazily from the profile's consideration set; it stays null until the first think call
     * or until it is cloned from an instance that has one.
     */
    private AIReasoner tileReasoner;

    @Override
    public void select (AIJob aiContext) {

    }

    @Override
    public void deselect (AIJob aiContext) {

    }

    @Override
    public void think (AIJob aiContext, Entity agent, Object target) {

        // Setup looks up the current scene's AI at this point, so profile must name a set the
        // scene can return by the first think call.
        if (tileReasoner == null) {
            setup();
        }

        // Select and store grenade tile target to memory
        Array<IntVector2> tiles = Queries.tiles.getGrenadeThrowableTilesInCircle(agent.tileX, agent.tileY, agent.getGrenadeAttribute(Grenade.GrenadeAttribute.ThrowDistance));
        tileReasoner.setOptionFromTargets(tiles, AIOption.RankingMode.Min);
        tileReasoner.think(aiContext, agent);
        AIOption<IntVector2> selected = tileReasoner.getSelected();

        // With no selected option, the score is zero and the configured negative rank is used.
        if (selected == null) {
            score = 0.0f;
            rank = negativeRank;
        }
        else if (Queries.simulation.getEntityAtTile(selected.getTarget().x, selected.getTarget().y) == null) {
            score = 0;
            rank = negativeRank;
        }
        else {
            // Only a tile with an entity on it passes the reasoner's modified score through and
            // gets rank 0.
            score = selected.getModifiedScore();
            rank = 0;
        }

        // This runs in every branch, so a null selection or an empty-tile pick is stored as the
        // throw target too.
        agent.memory.putObject(Memory.MemoryIdentifiers.ThrowTarget, selected, Memory.MemoryExpiry.EndOfTurn);
    }

    private void setup(){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        AIConsiderationSet set = scene.ai.getConsiderationSet(profile);
        tileReasoner = new AIReasoner(set.considerations);
    }

    /**
     * Returns the same option the last think call stored in memory.
     */
    public AIOption<IntVector2> getSelectedOption(){
        return tileReasoner.getSelected();
    }

    public AIReasoner getTileReasoner(){
        return tileReasoner;
    }

    @Override
    public int getRank () {
        return rank;
    }

    @Override
    public AIConsideration getClone () {
        ThrowableTileConsideration consideration = new ThrowableTileConsideration();
        consideration.cloneSet(this);
        consideration.profile = profile;
        consideration.negativeRank = negativeRank;
        consideration.rank = rank;
        // A clone made before the first think call has no reasoner and builds its own from profile
        // on its own first think.
        if (tileReasoner != null) {
            consideration.tileReasoner = new AIReasoner();
            consideration.tileReasoner.cloneSet(tileReasoner);
        }
        return consideration;
    }
}
