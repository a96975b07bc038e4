/*
 * Succeeds only when the current unit's main weapon has exactly the weapon type given at
 * construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class WeaponTypeCondition extends Node
{
    private Weapon.WeaponType weaponType;

    public WeaponTypeCondition(Weapon.WeaponType weaponType)
    {
        this.weaponType = weaponType;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        // An unarmed unit fails here, before the weaponType field is read below.
        if (Queries.simulation.getCurrentUnit().getWeapon() == null)
            return failure();

        return Queries.simulation.getCurrentUnit().getWeapon().weaponType == weaponType ? NodeStatus.Success : NodeStatus.Failure;
    }
}
