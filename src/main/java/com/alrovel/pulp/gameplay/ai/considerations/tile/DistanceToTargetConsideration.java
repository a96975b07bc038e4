/*
 * Scores a candidate tile by how close its distance to the agent's remembered target enemy comes
 * to the agent's ideal range, scaled by idrModifier. think reads the enemy from memory and
 * measures either a straight tile distance or a walking cost to a free tile near the enemy. It
 * writes the result into the inherited score field, which stays 0 when no enemy is remembered or
 * no route is found. select and deselect do nothing, and getClone copies the three serialized
 * settings along with the base fields.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class DistanceToTargetConsideration extends AIWeightedScoreConsideration<IntVector2> {

    public enum DistanceMode {
        WalkDistance,
        AirDistance
    }

    @JsonSerialize
    public boolean ignoreVisibility = false;
    @JsonSerialize
    public float idrModifier = 1.0f;
    @JsonSerialize
    public DistanceMode distanceMode = DistanceMode.AirDistance;

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        // The ideal range is scaled, truncated toward zero and clamped at 0, so an ideal range of
        // 5 with a modifier of 0.5 gives 2.
        int idealRange = Math.max(0, (int) (Queries.entities.getEntityIdealRange(agent) * idrModifier));
        float totalScore = 0.0f;
        Entity enemy = (Entity) agent.memory.getObject(Memory.MemoryIdentifiers.TargetEnemy);
        if (enemy == null) {
            score = totalScore;
            return;
        }

        if (distanceMode == DistanceMode.AirDistance) {
            int distanceToEnemy =  Queries.tiles.getTileDistance(target.x,target.y,enemy.tileX,enemy.tileY);
            // The score peaks at 1 when the distance equals the ideal range and falls off by half
            // the gap: a distance of 7 against an ideal of 3 gives 1 / (4 / 2 + 1) = 1/3.
            totalScore = 1f / (Math.abs(distanceToEnemy - idealRange) / 2f + 1);
        } else if (distanceMode == DistanceMode.WalkDistance) {
            // Walk mode measures to the tile returned for the agent and enemy positions; a null
            // result leaves the score at 0.
            IntVector2 closestFreeTile = Queries.tiles.getClosestFreeTileImproved(agent.tileX, agent.tileY, enemy.tileX, enemy.tileY, agent.type,agent.canCoverJump);
            if (closestFreeTile != null) {
                int walkDistance = Queries.entities.getWalkToCostInTiles(target.x, target.y, closestFreeTile.x, closestFreeTile.y, agent.type, agent.canCoverJump);
                // A cost of -1 means no route and leaves the score at 0; otherwise one is added
                // before comparing, so a cost of 2 against an ideal of 3 scores 1.
                if (walkDistance != -1) {
                    walkDistance += 1;
                    totalScore = 1f / (Math.abs(walkDistance - idealRange) / 2f + 1);
                }
            }
        }
        score = totalScore;
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        DistanceToTargetConsideration consideration = new DistanceToTargetConsideration();
        consideration.cloneSet(this);
        consideration.idrModifier = idrModifier;
        consideration.distanceMode = distanceMode;
        consideration.ignoreVisibility = ignoreVisibility;
        return consideration;
    }
}
