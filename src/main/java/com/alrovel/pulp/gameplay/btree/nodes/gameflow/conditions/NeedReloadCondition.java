/*
 * Behavior-tree condition that succeeds when the current unit's weapon is not full. It compares
 * the CurrentMag and MagSize attributes, both evaluated for that unit.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class NeedReloadCondition extends Node {

    @Override
    public Node.NodeStatus run(GameEvent event) {
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        //check the weapon is not null
        Weapon weapon = currentUnit.getWeapon();
        // A unit without a weapon has nothing to reload, so the node fails.
        if (weapon == null) return failure();
        //check if the current mag is equal to mag size
        if (weapon.getItemAttribute(currentUnit, Weapon.WeaponAttribute.CurrentMag) == weapon.getItemAttribute(currentUnit, Weapon.WeaponAttribute.MagSize)) return failure();
        // Any mismatch succeeds: a magazine at 3 of 8 passes, while 8 of 8 fails.
        return success();
    }
}
