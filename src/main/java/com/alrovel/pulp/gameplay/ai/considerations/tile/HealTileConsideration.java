/*
 * Scores a tile by how badly the agent's same-type entities on its eight neighbouring tiles need
 * healing. Each neighbour below full health adds a step value taken from its health fraction, and
 * the sum becomes the score. entityType, when set, narrows which neighbours count. The rank is 0
 * when anything was added and -1 when the sum is zero, and getRank reports it for the last tile
 * evaluated.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HealTileConsideration extends AIWeightedScoreConsideration<IntVector2> implements AIRankConsideration<IntVector2> {

    private int rank;
    @JsonSerialize(name = "entity-type")
    public Entity.EntityType entityType;

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<IntVector2> neighbours = Queries.tiles.getEightDirectionNeighbours(target.x, target.y);
        score = 0;
        rank = 0;
        for (IntVector2 tile : neighbours) {
            Entity entity = Queries.simulation.getEntityAtTile(tile.x, tile.y);
            // The agent may stand next to the target tile, and it is left out of the count.
            if (entity == agent)
                continue;

            if (entity == null || entity.type != agent.type)
                continue;

            if (entityType != null && entity.entityType != entityType)
                continue;

            int currentHealth = entity.getAttribute(Entity.EntityAttribute.CurrentHealth);
            int health = entity.getAttribute(Entity.EntityAttribute.Health);
            float percentage = currentHealth / (float) health;
            // Full health adds nothing, below 25% adds 1, below 50% adds 0.8, below 75% adds 0.5
            // and otherwise 0.3, so neighbours at 20% and 60% health give 1 + 0.5 = 1.5.
            if (percentage == 1)
                score += 0;
            else if (percentage < 0.25f)
                score += 1;
            else if (percentage < 0.5f)
                score += 0.8f;
            else if (percentage < 0.75f)
                score += 0.5f;
            else
                score += 0.3f;
        }

        // Rank -1 means no neighbour added anything to the score.
        if (score == 0)
            rank = -1;
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public AIConsideration getClone() {
        HealTileConsideration consideration = new HealTileConsideration();
        consideration.cloneSet(this);
        consideration.entityType = entityType;
        return consideration;
    }

}
