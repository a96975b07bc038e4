/*
 * Scores a candidate tile by how near its distance to the agent's bait tile comes to the agent's
 * ideal range, scaled by idrModifier. think reads the first Bait buff on the agent and measures
 * either straight tile distance or walking cost, depending on distanceMode. The result goes into
 * the inherited score field and is zero when there is no bait or no route.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.BaitEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class DistanceToBaitConsideration extends AIWeightedScoreConsideration<IntVector2> {

    public enum DistanceMode {
        WalkDistance, AirDistance
    }

    @JsonSerialize
    public boolean ignoreVisibility = false;

    @JsonSerialize
    public float idrModifier = 1f;

    @JsonSerialize
    public DistanceMode distanceMode = DistanceMode.AirDistance;

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {

        // The scaled ideal range is truncated to an int and clamped at zero; for example, an ideal
        // range of 5 with a modifier of 1.5 gives 7.
        final int idealRange = Math.max(0, (int) (Queries.entities.getEntityIdealRange(agent) * this.idrModifier));

        float totalScore = 0f;

        final Array<Buff<Entity>> buffs = Queries.entities.getBuffsForEntity(agent, Buff.GameplayBuffs.Bait.getId());

        if (buffs.size >= 1) {
            // Only the first Bait buff counts, and it is assumed to be a BaitEffect.
            final BaitEffect baitBuff = (BaitEffect) buffs.first();
            if (this.distanceMode == DistanceMode.AirDistance) {
                final int distanceToBait = Queries.tiles.getTileDistance(target.x, target.y, baitBuff.baitTileX, baitBuff.baitTileY);
                // The score is 1 at exactly the ideal range and halves its falloff rate per tile;
                // for example, a distance of 10 with an ideal range of 6 gives 1/(2+1) = 1/3.
                totalScore = 1f / (Math.abs(distanceToBait - idealRange)/2f + 1f);
            } else if (this.distanceMode == DistanceMode.WalkDistance) {
                // Walking is measured to a free tile chosen near the bait rather than to the bait
                // tile itself.
                final IntVector2 closestFreeTile = Queries.tiles.getClosestFreeTileImproved(agent.tileX, agent.tileY, baitBuff.baitTileX, baitBuff.baitTileY, agent.type, agent.canCoverJump);

                if (closestFreeTile != null)  {
                    int walkDistance = Queries.entities.getWalkToCostInTiles(target.x, target.y, closestFreeTile.x, closestFreeTile.y, agent.type, agent.canCoverJump);

                    // A cost of -1 means no route, which leaves the score at zero.
                    if (walkDistance != -1) {
                        ++walkDistance;

                        totalScore = 1f / (Math.abs(walkDistance - idealRange)/2f + 1f);
                    }
                }
            }
        }

        this.score = totalScore;
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        final DistanceToBaitConsideration copy = new DistanceToBaitConsideration();
        // cloneSet copies the base state, and this subclass's own settings are copied after it.
        copy.cloneSet(this);
        copy.idrModifier = this.idrModifier;
        copy.distanceMode = this.distanceMode;
        copy.ignoreVisibility = this.ignoreVisibility;
        return copy;
    }
}
