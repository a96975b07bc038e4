/*
 * Enters grenade targeting: records a "LastMoveDeferred" marker at the current simulation position
 * and queues a command that makes GameEventNodes.throwGrenade the active game event node.
 * ThrowGrenadeAction later turns that marker into "LastMove" at the same timestamp.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ThrowGrenadeModeAction extends Node {

    @Override
    public NodeStatus run(GameEvent e) {
        // Create markers but deferred, we don't want to create any commands
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMoveDeferred");

        ChangeGameEventNodeCommand command = new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.throwGrenade);
        Queries.getTacticalSimulation().enqueueCommand(command);
        return success();
    }
}
