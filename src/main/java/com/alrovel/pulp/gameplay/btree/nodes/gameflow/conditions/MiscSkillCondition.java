/*
 * Checks whether the current unit can pay for a misc skill of the type given at construction. The
 * costs come from the global balancing entry for that type. Bravery, action points and move points
 * are compared in turn with the unit's current values, and any shortfall fails at once. A skill
 * with a neutral, move or action cost also needs the unit to still be able to act.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MiscSkillCondition extends Node {

    /**
     * Package-private and not final, so it can be reassigned after construction; run reads it
     * afresh on each call.
     */
    MiscSkillBalancing.SkillType type;

    public MiscSkillCondition(MiscSkillBalancing.SkillType type) {
        this.type = type;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(type);
        // A current value equal to the cost passes, so 2 bravery against a cost of 2 is enough.
        if (Queries.simulation.getCurrentUnit().getAttribute(Entity.EntityAttribute.CurrentBravery) < balancing.braveryCost) {
            return failure();
        }

        if (Queries.simulation.getCurrentUnit().getAttribute(Entity.EntityAttribute.CurrentActionPoints) < balancing.apCost) {
            return failure();
        }

        if (Queries.simulation.getCurrentUnit().getAttribute(Entity.EntityAttribute.CurrentMovePoints) < balancing.mpCost) {
            return failure();
        }

        // a skill with any neutral, move or action cost also needs the unit to still be able to act
        if ((balancing.neutralCost > 0 || balancing.mpCost > 0 || balancing.apCost > 0) && !Queries.entities.canEntityDoAnyAction(Queries.simulation.getCurrentUnit())) {
            return failure();
        }

        // Reached only when every cost check above has passed.
        return success();
    }

}
