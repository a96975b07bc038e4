/*
 * Condition node that succeeds when the current unit's second item slot holds an item with at
 * least one use left; the event is not read.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AuxItemUsesCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        ItemSlot active = Queries.simulation.getCurrentUnit().slotTwo;

        // An absent or empty slot fails before getUses is ever called.
        if (active == null || active.isEmpty()) {
            return failure();
        }

        // Zero or negative uses both count as exhausted.
        return active.getUses() > 0 ? success() : failure();
    }

}
