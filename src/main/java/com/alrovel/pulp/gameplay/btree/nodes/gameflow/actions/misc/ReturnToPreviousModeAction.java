/*
 * Restores the game-event node that was active before the current one: it clears the
 * "LastMoveDeferred" marker, queues a node change to the simulation's previous node and clears the
 * mouse text.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ReturnToPreviousModeAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        // The previous node is read now, when this action runs, not when the queued command
        // executes.
        GameEventNode node = Queries.getTacticalSimulation().getPreviousGameEventNode();

        ChangeGameEventNodeCommand command = new ChangeGameEventNodeCommand(GameData.simulation, node);
        Queries.getTacticalSimulation().enqueueCommand(command);

        GameData.mouseText = null;

        return success();
    }
}
