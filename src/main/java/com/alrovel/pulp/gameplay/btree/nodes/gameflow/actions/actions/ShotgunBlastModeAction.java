/*
 * Enters shotgun blast targeting: records a "LastMoveDeferred" marker at the current simulation
 * position and queues a command that makes GameEventNodes.shotgunBlast the active game event node.
 * ShotgunBlastAction later turns that marker into "LastMove" at the same timestamp.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ShotgunBlastModeAction extends Node {

    @Override
    public NodeStatus run(GameEvent e) {
        // Create last move but deferred, we don't want to create any commands yet
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMoveDeferred");

        ChangeGameEventNodeCommand command = new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.shotgunBlast);
        Queries.getTacticalSimulation().enqueueCommand(command);
        return success();
    }
}
