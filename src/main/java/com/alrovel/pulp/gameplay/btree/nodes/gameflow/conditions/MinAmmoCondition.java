/*
 * Behavior-tree condition that succeeds when the current unit's weapon holds at least the given
 * number of rounds in its current magazine.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MinAmmoCondition extends Node{
    private int minAmmo;

    public MinAmmoCondition(int minAmmo) {
        super();
        this.minAmmo = minAmmo;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        // A unit without a weapon fails before currentMag is read.
        if (Queries.simulation.getCurrentUnit().getWeapon() == null) return NodeStatus.Failure;
        // With minAmmo 3, a magazine holding 3 succeeds and one holding 2 fails.
        return Queries.simulation.getCurrentUnit().getWeapon().currentMag >= minAmmo ? Node.NodeStatus.Success : Node.NodeStatus.Failure;
    }
}
