/*
 * Behavior-tree condition that compares the item in the current unit's second slot against the
 * item type fixed at construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AuxItemTypeCondition extends Node{
    private Item.ItemType type;

    public AuxItemTypeCondition(Item.ItemType type){
        super();
        this.type = type;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        Item active = Queries.simulation.getCurrentUnit().slotTwo.getItem();
        // An empty second slot counts as a mismatch and fails.
        if (active == null) return Node.NodeStatus.Failure;
        return (active.itemType == type ? Node.NodeStatus.Success : Node.NodeStatus.Failure);
    }
}
