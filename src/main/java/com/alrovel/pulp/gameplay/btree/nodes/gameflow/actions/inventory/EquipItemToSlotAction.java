/*
 * Behavior-tree leaf triggered by a key press that reads the pressed digit and queues a sequence,
 * owned by the current unit, lowering its CurrentActionPoints by 1 when the simulation runs the
 * queue.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.inventory;

import com.badlogic.gdx.Input;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class EquipItemToSlotAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        // Subtracting the NUM_0 key code turns a digit key into its number, e.g. the NUM_3 key
        // gives 3; only digit keys land in 0 to 9.
        int selectedIndex = GameData.simulation.getLastKeyDown() - Input.Keys.NUM_0;

        SequenceCommand<Entity> sequence = new SequenceCommand<Entity>(currentUnit, new AdjustAttributeCommand(currentUnit, Entity.EntityAttribute.CurrentActionPoints, -1));
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        return success();
    }
}
