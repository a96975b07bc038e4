/*
 * Behavior-tree condition that reads the exploration player's Ammo attribute from the player data
 * and succeeds when it reaches the given minimum. Unlike the unit checks, it does not look at the
 * tactical simulation's current unit.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MinPlayerAmmoCondition extends Node {
    private int minAmmo;

    public MinPlayerAmmoCondition(int minAmmo){
        super();
        this.minAmmo = minAmmo;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
        // The comparison is inclusive: with minAmmo 4, 4 ammo succeeds and 3 fails.
        return playerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo) >= minAmmo
                ? Node.NodeStatus.Success : Node.NodeStatus.Failure;
    }
}
