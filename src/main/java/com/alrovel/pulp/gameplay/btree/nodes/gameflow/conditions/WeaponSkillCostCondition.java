/*
 * Compares the current unit's current bravery with the bravery cost that the balancing data sets
 * for a weapon type's skill.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class WeaponSkillCostCondition extends Node
{
    /**
     * The weapon type whose skill cost is looked up again on every run.
     */
    Weapon.WeaponType type;

    public WeaponSkillCostCondition(Weapon.WeaponType type)
    {
        this.type = type;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        int requiredBravery = PulpHero.weaponSkillBalancing.getBraveryCostForSkill(type);

        // The test is inclusive: with a cost of 3, bravery 3 succeeds and bravery 2 fails.
        return Queries.simulation.getCurrentUnit().getAttribute(Entity.EntityAttribute.CurrentBravery) >= requiredBravery ?
                NodeStatus.Success : NodeStatus.Failure;
    }
}
