/*
 * Enters medkit targeting: it marks the current position as "LastMoveDeferred" and queues a switch
 * of the active event node to the shared medkitNode.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MedkitModeAction extends Node {

    @Override
    public NodeStatus run(GameEvent evt) {

        // The marker is placed at once, while the node change only waits in the queue, so the
        // marker holds the position from before the mode switch.
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMoveDeferred");

        ChangeGameEventNodeCommand txCommand = new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.medkitNode);
        Queries.getTacticalSimulation().enqueueCommand(txCommand);

        return success();
    }
}
