/*
 * Records a "LastMoveDeferred" marker at the current simulation position and queues a switch to
 * the game-event node that the supplier produces. The skill actions later promote that marker to
 * "LastMove".
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.badlogic.gdx.function.Supplier;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class DefaultModeAction extends Node {

    Supplier<GameEventNode> supplier;

    public DefaultModeAction (Supplier<GameEventNode> supplier) {
        this.supplier = supplier;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMoveDeferred");
        // The supplier is called when this node runs, not when the queued command executes.
        ChangeGameEventNodeCommand command = new ChangeGameEventNodeCommand(GameData.simulation, supplier.get());
        Queries.getTacticalSimulation().enqueueCommand(command);
        return success();
    }
}
