/*
 * Judges how well a candidate tile shields the agent from enemies. It sums a value per threat over
 * three groups: living enemies of another party that the party currently sees, enemies known
 * through valid points of interest, and those point-of-interest enemies that could attack the tile
 * from a sidestep. The sum is averaged over the threats counted and floored at 0 into the
 * inherited score. Any fully exposed line also sets rank to -1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CoverConsideration extends AIWeightedScoreConsideration<IntVector2> implements AIRankConsideration<IntVector2> {

    private int rank = 0;
    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<Entity> partySight = Queries.simulation.getPartySight(agent.party, false);

        // This local shadows the inherited score, so the running sum can go negative; the field is
        // written once at the end.
        float score = 0;
        rank = 0;
        int attackCount = 0;
        for (Entity enemy : partySight) {
            if (enemy.party == agent.party)continue;
            if (enemy.state != Entity.EntityState.Alive)continue;

            // Aim cost is measured from the enemy to the tile: cost 0 means open, which subtracts
            // 1.0 and forces rank -1, while costs 1 and 2 add 0.7 and 0.9.
            int aimCost = Queries.entities.getRawCoverCost(enemy.tileX, enemy.tileY, target.x, target.y, false);
            if (aimCost == 0) {
                rank = -1;
                score -= 1.0f;
            } else if (aimCost == 1){
                score += 0.7f;
            } else if (aimCost == 2) {
                score += 0.9f;
            }
            // Being within the enemy's weapon range plus Agility adds 0.25, so one enemy behind
            // cost 2 and within reach contributes 1.15.
            if (Queries.entities.canTileAttackTile(enemy.tileX, enemy.tileY, target.x, target.y, enemy.getWeaponAttribute(Weapon.WeaponAttribute.Range) + enemy.getAttribute(Entity.EntityAttribute.Agility))) {
                score += .25f;
            }
            attackCount++;
        }

        Array<PointOfInterest> pois = Queries.simulation.getPointOfInterests(agent.party);
        int invisibleAttackCount = 0;
        for (PointOfInterest poi : pois) {
            // Only points that validatePOI accepts for the party count; their data is cast to an
            // enemy Entity and scored as above.
            if (!Queries.ai.validatePOI(agent.party, poi)) {
                continue;
            }
            Entity enemy = (Entity) poi.data;
            int aimCost = Queries.entities.getRawCoverCost(enemy.tileX, enemy.tileY, target.x, target.y, false);
            if (aimCost == 0) {
                rank = -1;
                score -= 1.0f;
            } else if (aimCost == 1){
                score += 0.7f;
            } else if (aimCost == 2) {
                score += 0.9f;
            }
            if (Queries.entities.canTileAttackTile(enemy.tileX, enemy.tileY, target.x, target.y, enemy.getWeaponAttribute(Weapon.WeaponAttribute.Range) + enemy.getAttribute(Entity.EntityAttribute.Agility))) {
                score += .25f;
            }
            invisibleAttackCount++;
        }

        int sideStepCount = 0;
        for (PointOfInterest poi : pois) {
            if (!Queries.ai.validatePOI(agent.party, poi)) {
                continue;
            }
            Entity enemy = (Entity) poi.data;
            // Sidestep tiles are copied into a new Array, and an enemy with none is skipped.
            Array<IntVector2> sidesteps = new Array<>(Queries.tiles.getSidestepTiles(enemy));
            if (sidesteps.size == 0) continue;

            for (int i = 0; i < sidesteps.size; ++i) {
                IntVector2 sidestep = sidesteps.get(i);
                // One attacking sidestep is enough per enemy: it subtracts 1.0, forces rank -1 and
                // adds one threat.
                if (Queries.entities.canSidestepAttackTile(target.x, target.y, sidestep.x, sidestep.y, enemy.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
                    rank = -1;
                    score -= 1.0f;
                    sideStepCount++;
                    break;
                }
            }
        }

        // A seen enemy scoring 1.15 and a remembered one at 0.7 average to 0.925; with no threats
        // the score is 0, which avoids dividing by zero.
        int averageDivisor = invisibleAttackCount + attackCount + sideStepCount;
        if (averageDivisor == 0) {
            this.score = 0;
        } else {
            this.score = Math.max(0, score / averageDivisor);
        }
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        CoverConsideration consideration = new CoverConsideration();
        consideration.cloneSet(this);
        consideration.rank = rank;
        return consideration;
    }

    @Override
    public int getRank() {
        return rank;
    }
}
