/*
 * Scores a candidate tile by distance, relative to the closest enemy the party can see. think
 * scales the agent's ideal range by idrModifier, then applies the formula for the configured
 * DistanceMode; with no visible enemy the score is 0. Air and walk modes peak when the distance
 * equals the ideal range, and the other two modes reward closeness to the enemy or distance from
 * the agent's own tile.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class DistanceConsideration extends AIWeightedScoreConsideration<IntVector2> {

    public enum DistanceMode {
        WalkDistance,
        AirDistance,
        TheCloserTheBetter,
        ItchyBum
    }

    @JsonSerialize
    public float idrModifier = 1.0f;

    @JsonSerialize
    public DistanceMode distanceMode = DistanceMode.AirDistance;

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        // The scaled range is truncated and kept at least 1; ideal range 5 with modifier 0.5 gives
        // 2.
        int idealRange = Math.max(1, (int)(Queries.entities.getEntityIdealRange(agent) * idrModifier));

        float totalScore = 0;
        Entity enemy = Queries.simulation.getClosestPartyVisibleEnemy(agent.party, target.x, target.y);
        if (enemy != null) {
            if (distanceMode == DistanceMode.AirDistance) {
                int distanceToEnemy = Queries.tiles.getTileDistance(target.x, target.y, enemy.tileX, enemy.tileY);
                // The score is 1 at the ideal range and falls as the gap grows: ideal 3 and
                // distance 7 give 1 / (1 + 2), about 0.33.
                totalScore = 1.0f / (1.0f + (float)Math.abs(distanceToEnemy - idealRange) / 2.0f);
            } else if (distanceMode == DistanceMode.WalkDistance) {
                IntVector2 closestFreeTile = Queries.tiles.getClosestFreeTileImproved(agent.tileX, agent.tileY, enemy.tileX, enemy.tileY, agent.type, agent.canCoverJump);
                // No free tile, or a walk cost of -1, leaves the score at 0.
                if (closestFreeTile != null) {
                    int walkDistance = Queries.entities.getWalkToCostInTiles(target.x, target.y, closestFreeTile.x, closestFreeTile.y, agent.type, agent.canCoverJump);
                    if (walkDistance != -1) {
                        // One tile is added to the walk cost before the same falloff as air
                        // distance is applied.
                        walkDistance = walkDistance + 1;
                        totalScore = 1.0f / (1.0f + (float)Math.abs(walkDistance - idealRange) / 2.0f);
                    }
                }
            } else if (distanceMode == DistanceMode.TheCloserTheBetter) {
                // Standing on the enemy's tile scores 0, which also keeps the division below away
                // from zero; otherwise a distance of 4 gives 0.25.
                if (target.x == enemy.tileX && target.y == enemy.tileY) {
                    totalScore = 0;
                } else {
                    int distanceToEnemy = Queries.tiles.getTileDistance(target.x, target.y, enemy.tileX, enemy.tileY);
                    totalScore = 1.0f / (float)distanceToEnemy;
                }
            } else if (distanceMode == DistanceMode.ItchyBum) {
                int distanceToCurrent = Queries.tiles.getTileDistance(target.x, target.y, agent.tileX, agent.tileY);
                if (distanceToCurrent == 0) {
                    totalScore = 0;
                } else {
                    // Rewards leaving the current tile: 1 tile away gives 0, 4 tiles give 0.75,
                    // and the score approaches 1 further out.
                    totalScore = 1.0f - 1.0f / (float)distanceToCurrent;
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
        DistanceConsideration consideration = new DistanceConsideration();
        consideration.cloneSet(this);
        consideration.idrModifier = idrModifier;
        consideration.distanceMode = distanceMode;
        return consideration;
    }

}
