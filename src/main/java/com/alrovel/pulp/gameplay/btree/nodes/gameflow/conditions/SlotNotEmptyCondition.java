/*
 * Succeeds when the current unit's slot picked by the constructor index is a non-null reference.
 * Index 0 checks slotOne, 1 checks slotTwo, and any other index fails.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SlotNotEmptyCondition extends Node
{
    private int slot;

    public SlotNotEmptyCondition(int slot)
    {
        this.slot = slot;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        // The test is only whether the slot reference is non-null; the slot's contents are not
        // inspected.
        if(slot == 0 && currentEntity.slotOne != null)
            return success();
        else if(slot == 1 && currentEntity.slotTwo != null)
            return success();

        return failure();
    }
}
