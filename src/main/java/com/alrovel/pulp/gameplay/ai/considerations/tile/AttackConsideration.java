/*
 * Scores a candidate tile by how well the agent could attack visible enemies from it. For each
 * enemy in the party's sight that is within weapon range of the tile, the cover between them sets
 * a value, and the best value is kept. When that falls short of a clear shot, the candidate's
 * sidestep tiles can be checked the same way. The result goes into the inherited score.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AttackConsideration extends AIWeightedScoreConsideration<IntVector2> {

    /**
     * Serialized switch; when true, sidestep tiles of the candidate are also tried, which adds a
     * pass over every enemy and every sidestep.
     */
    @JsonSerialize
    private boolean considerSidesteps = false;

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        Array<Entity> partySight = Queries.simulation.getPartySight(agent.party, false);

        score = 0;
        for (Entity enemy : partySight) {
            boolean canAttack = Queries.entities.canTileAttackTile(target.x, target.y, enemy.tileX, enemy.tileY, agent.getWeaponAttribute(Weapon.WeaponAttribute.Range));
            if (!canAttack) continue;

            int rawCoverCost = Queries.entities.getRawCoverCost(target.x, target.y, enemy.tileX, enemy.tileY, true);
            // Cover cost 0 means a clear shot, the best possible value, so the search ends. Costs
            // 1 and 2 give 0.5 and 0.25 and only ever raise the score, and any other cost adds
            // nothing. One enemy behind cost 2 plus one behind cost 1 gives 0.5.
            if (rawCoverCost == 0) {
                score = 1.0f;
                break;
            } else if (rawCoverCost == 1) {
                score = Math.max(score, 0.5f);
            } else if (rawCoverCost == 2) {
                score = Math.max(score, 0.25f);
            }
        }

        // Skipped when a clear shot already exists, because sidesteps cannot beat 1.0.
        if (considerSidesteps && score != 1) {
            Array<IntVector2> sidesteps = new Array<>(
                    Queries.tiles.getSidestepTiles(target.x, target.y));

            for (Entity enemy : partySight) {
                for (IntVector2 sidestep : sidesteps) {
                    boolean canSidestep = Queries.entities.canSidestepAttackEntity(sidestep.x, sidestep.y, enemy, agent.getWeaponAttribute(Weapon.WeaponAttribute.Range));
                    if (!canSidestep) continue;

                    int rawCoverCost = Queries.entities.getRawCoverCost(sidestep.x, sidestep.y, enemy.tileX, enemy.tileY, true);
                    if (rawCoverCost == 0) {
                        score = 1.0f;
                        break;
                    } else if (rawCoverCost == 1) {
                        score = Math.max(score, 0.5f);
                    } else if (rawCoverCost == 2) {
                        score = Math.max(score, 0.25f);
                    }
                }

                // The break above leaves only the sidestep loop, so this check also stops the
                // enemy loop once a clear shot is found.
                if (score == 1.0f) {
                    break;
                }
            }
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
        AttackConsideration consideration = new AttackConsideration();
        consideration.cloneSet(this);
        consideration.considerSidesteps = considerSidesteps;
        return consideration;
    }
}
