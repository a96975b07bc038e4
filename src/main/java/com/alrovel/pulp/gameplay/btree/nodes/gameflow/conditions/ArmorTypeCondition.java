/*
 * Behavior-tree condition that succeeds when the current unit's equipped armor is of the type
 * given at construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ArmorTypeCondition extends Node{
    private Armor.ArmorType armorType;

    public ArmorTypeCondition(Armor.ArmorType armorType){
        super();
        this.armorType = armorType;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        // An empty armor slot fails here, so getItem is only asked for an Armor when one is
        // present.
        if (Queries.simulation.getCurrentUnit().armor.isEmpty()) return failure();
        return (Queries.simulation.getCurrentUnit().armor.getItem(Armor.class).armorType == armorType ? Node.NodeStatus.Success : Node.NodeStatus.Failure);
    }
}
