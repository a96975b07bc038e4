/*
 * Enters sprint mode: places a "LastMoveDeferred" marker at the current simulation position and
 * queues a command that makes GameEventNodes.sprint the active game event node. The execution
 * nodes in this package read such a marker back, add "LastMove" at its timestamp and clear it.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SprintModeAction extends Node {

    @Override
    public NodeStatus run(GameEvent e) {
        // Create markers but deferred, we don't want to create any commands
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMoveDeferred");

        // The node switch is queued as a command rather than applied directly.
        GameEventNode node = GameEventNodes.sprint;
        ChangeGameEventNodeCommand changeNodeCommand = new ChangeGameEventNodeCommand(GameData.simulation, node);
        Queries.getTacticalSimulation().enqueueCommand(changeNodeCommand);
        return success();
    }
}
