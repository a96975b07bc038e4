/*
 * Behavior-tree leaf that queues a one-step sequence, owned by the current unit, which lowers that
 * unit's CurrentActionPoints by 1 when the simulation processes its command queue rather than
 * inside run().
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.inventory;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class EquipArmorAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Entity currentUnit = Queries.simulation.getCurrentUnit();

        SequenceCommand<Entity> sequence = new SequenceCommand<Entity>(currentUnit, new AdjustAttributeCommand(currentUnit, Entity.EntityAttribute.CurrentActionPoints, -1));
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        // Success is returned as soon as the command is queued; nothing here checks that any
        // action points remain.
        return success();
    }
}
