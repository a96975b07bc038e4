/*
 * Scores a tile by the party allies standing within tileDistance of it, with wounded allies
 * weighted more. think walks the agent's party members and skips the agent itself. When entityType
 * is set, it also skips allies of other types, and for each remaining ally it adds 2 minus that
 * ally's health fraction. The rank returned by getRank is 0 when the total is nonzero and -1 when
 * it is exactly 0.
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

public class HasBuddyTileConsideration extends AIWeightedScoreConsideration<IntVector2> implements AIRankConsideration<IntVector2> {
    /**
     * The largest tile distance, inclusive, at which an ally still counts.
     */
    @JsonSerialize
    int tileDistance = 1;
    @JsonSerialize(name = "entity-type")
    Entity.EntityType entityType;
    private int rank;

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<Entity> allies = agent.party.getMembers();
        score = 0;
        rank = 0;

        for (Entity ally : allies) {
            if (ally == agent)
                continue;
            if (entityType != null && ally.entityType != entityType)
                continue;
            int distance = Queries.tiles.getTileDistance(target.x, target.y, ally.tileX, ally.tileY);
            if (distance > tileDistance)
                continue;
            int currentHealth = ally.getAttribute(Entity.EntityAttribute.CurrentHealth);
            int health = ally.getAttribute(Entity.EntityAttribute.Health);
            float percentage = currentHealth / (float) health;
            // An ally at full health adds 1, and one at a quarter health adds 2 - 0.25 = 1.75, so
            // lower health raises the score.
            score += (2 - percentage);
        }
        // Only a total of exactly 0 marks the tile with rank -1.
        if (score == 0)
            rank = -1;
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

    @Override
    public AIConsideration getClone() {
        HasBuddyTileConsideration consideration = new HasBuddyTileConsideration();
        consideration.cloneSet(this);
        consideration.tileDistance = tileDistance;
        consideration.entityType = entityType;
        // The rank is copied too, so the clone reports the last computed rank until it thinks
        // again.
        consideration.rank = rank;
        return consideration;
    }

}
