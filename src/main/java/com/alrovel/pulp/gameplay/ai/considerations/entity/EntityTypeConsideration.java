/*
 * Ranks a target 0 when its entity type equals the configured entityType and -1 otherwise. It
 * works as a filter set up from JSON, and the agent plays no part.
 */
package com.alrovel.pulp.gameplay.ai.considerations.entity;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

public class EntityTypeConsideration implements AIRankConsideration<Entity> {

    /**
     * Holds the result of the last think call and is returned by getRank.
     */
    private int rank;

    /**
     * Set from the JSON key "entity-type".
     */
    @JsonSerialize(name = "entity-type")
    public Entity.EntityType entityType;

    public EntityTypeConsideration(){

    }

    @Override
    public void select (AIJob aiContext) {

    }

    @Override
    public void deselect (AIJob aiContext) {

    }

    @Override
    public void think (AIJob aiContext, Entity agent, Entity target) {
        // The enum comparison is by identity, so a null entityType matches only targets whose type
        // is also null.
        if (target.entityType == entityType) {
            rank = 0;
        }
        else {
            rank = -1;
        }
    }

    @Override
    public int getRank () {
        return rank;
    }

    @Override
    public AIConsideration getClone () {
        // Both the configured type and the last rank are copied.
        EntityTypeConsideration consideration = new EntityTypeConsideration();
        consideration.rank = rank;
        consideration.entityType = entityType;
        return consideration;
    }
}
