/*
 * Succeeds only when the current unit exists and neither of its two slots holds a close-combat
 * item. run fetches the current unit from the simulation queries, fails if there is none, and
 * applies checkSlotCondition to slotOne and to slotTwo.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ShouldProvideFistCondition extends Node
{
    public ShouldProvideFistCondition()
    {

    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        if(currentEntity == null)
            return failure();

        if(checkSlotCondition(currentEntity.slotOne) &&
                checkSlotCondition(currentEntity.slotTwo))
        {
            return success();
        }
        else
        {
            return failure();
        }
    }

    /**
     * An empty slot passes, and a filled one passes only if its item type is not CloseCombat.
     * Example: an empty slotOne gives true, and a slotTwo with a CloseCombat item gives false, so
     * run fails.
     */
    private boolean checkSlotCondition(ItemSlot slot)
    {
        return slot.isEmpty() ||
                (!slot.isEmpty() && slot.getItem().itemType != Item.ItemType.CloseCombat);
    }
}
