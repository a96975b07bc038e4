/*
 * Enters ambush targeting: a "LastMoveDeferred" marker is placed at the current position and a
 * switch to the ambush event node is queued. The ambush action later promotes that marker to
 * "LastMove".
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AmbushModeAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMoveDeferred");
        ChangeGameEventNodeCommand changeEvent = new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.ambush);
        Queries.getTacticalSimulation().enqueueCommand(changeEvent);
        return success();
    }
}
