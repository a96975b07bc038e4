/*
 * Enters double-shot targeting: it marks the current position as "LastMoveDeferred" and queues a
 * switch of the active event node to the shared doubleShot node.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class DoubleShotModeAction extends Node {

    @Override
    public NodeStatus run(GameEvent evt) {

        // SelectDoubleShotTargetAction turns this marker into "LastMove" once the second target is
        // picked.
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMoveDeferred");

        ChangeGameEventNodeCommand txCommand = new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.doubleShot);
        Queries.getTacticalSimulation().enqueueCommand(txCommand);

        return success();
    }
}
