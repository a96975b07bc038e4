/*
 * Rates how well a tile is covered against non-melee enemies known to the agent's party. think
 * gathers threats from three passes: enemies in party sight, enemies held by valid points of
 * interest, and those same enemies attacking from their sidestep tiles. Each threat adds to or
 * subtracts from a local total, and any threat that leaves the tile fully exposed sets rank -1.
 * The total is averaged over the threats counted and clamped at 0, and enemies with close-combat
 * weapons are skipped in every pass.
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

public class SmartCoverConsideration extends AIWeightedScoreConsideration<IntVector2> implements AIRankConsideration<IntVector2> {

    private int rank = 0;
    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<Entity> partySight = Queries.simulation.getPartySight(agent.party, false);
        // This local score shadows the inherited field while totals are summed, and the field is
        // written only at the end through this.score.
        float score = 0;
        rank = 0;
        int attackCount = 0;
        for (Entity enemy : partySight) {
            if (enemy.party == agent.party)
                continue;
            // Enemies that are neither Alive nor KO are not treated as threats.
            if (enemy.state != Entity.EntityState.Alive && enemy.state != Entity.EntityState.KO)
                continue;
            if (enemy.getWeapon() != null && enemy.getWeapon().weaponType == Weapon.WeaponType.CloseCombat)
                continue;

            // A cover cost of 0 counts as exposed, subtracting 2 and setting rank -1; a cost of 1
            // adds 1 and a cost of 2 adds 1.5. Any other cost adds nothing but still counts toward
            // the average.
            int aimCost = Queries.entities.getRawCoverCost(enemy.tileX, enemy.tileY, target.x, target.y, false);
            if (aimCost == 0) {
                rank = -1;
                score -= 2f;
            }
            else if (aimCost == 1) 
                score += 1;
            else if (aimCost == 2)
                score += 1.5f;
            attackCount +=1;
        }

        // Each point of interest that passes validatePOI supplies its enemy through poi.data,
        // which is cast to Entity and scored the same way as sighted enemies.
        Array<PointOfInterest> pois = Queries.simulation.getPointOfInterests(agent.party);
        for (PointOfInterest poi : pois) {

            if (!Queries.ai.validatePOI(agent.party, poi))
                continue;

            Entity enemy = (Entity) poi.data;
            if (enemy.state != Entity.EntityState.Alive && enemy.state != Entity.EntityState.KO)
                continue;

            if (enemy.getWeapon() != null && enemy.getWeapon().weaponType == Weapon.WeaponType.CloseCombat)
                continue;
            
            int aimCost = Queries.entities.getRawCoverCost(enemy.tileX, enemy.tileY, target.x, target.y,false);
            if (aimCost == 0) {
                rank = -1;
                score -= 2f;
            }
            else if (aimCost == 1) 
                score += 1;
            else if (aimCost == 2) 
                score += 1.5f;

            attackCount+=1;
        }

        // A second pass over the same points of interest checks whether the enemy could hit the
        // tile from any of its sidestep tiles, using the enemy weapon's range.
        for (PointOfInterest poi : pois) {
            if (!Queries.ai.validatePOI(agent.party, poi))
                continue;
            
            Entity enemy = (Entity) poi.data;
            Array<IntVector2> sidesteps = new Array<>(Queries.tiles.getSidestepTiles(enemy));
            if (sidesteps.size == 0)
                continue;

            if (enemy.getWeapon() != null && enemy.getWeapon().weaponType == Weapon.WeaponType.CloseCombat)
                continue;

            
            for (int i = 0; i < sidesteps.size; i++) {
                IntVector2 sidestep = sidesteps.get(i);
                boolean canAttack = Queries.entities.canSidestepAttackTile(target.x,target.y,sidestep.x,sidestep.y,enemy.getWeaponAttribute(Weapon.WeaponAttribute.Range));
                // The first sidestep that can reach the tile subtracts 2, sets rank -1 and counts
                // one more threat; the break stops one enemy from being counted twice in this
                // pass.
                if (canAttack) {
                    score -= 2;
                    rank = -1;
                    attackCount+=1;
                    break;
                }
            }
        }

        // One enemy at cost 2 and one at cost 0 give (1.5 - 2) / 2 = -0.25, which is clamped to 0;
        // with no threats the score is 0 and no division happens.
        if (attackCount == 0)
            this.score = 0;
        else
            this.score = Math.max(0,score / attackCount);
    }

    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public AIConsideration getClone() {
        SmartCoverConsideration consideration = new SmartCoverConsideration();
        consideration.cloneSet(this);
        // The rank is copied so the clone reports the last computed rank until it thinks again.
        consideration.rank = rank;
        return consideration;
    }

    @Override
    public int getRank() {
        return rank;
    }
}
