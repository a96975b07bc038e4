/*
 * A leaf node that toggles between the two test modes by queuing a ChangeGameEventNodeCommand,
 * then always returns success.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.test;

import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SwitchTestModeAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        // If the current node is a GrenadeTestNode, the switch goes to weaponTest; any other node
        // goes to grenadeTest. The change only takes effect once the queued command runs.
        if (Queries.getTacticalSimulation().getGameEventNode() instanceof GrenadeTestNode) {
            Queries.getTacticalSimulation().enqueueCommand(new ChangeGameEventNodeCommand(Queries.getTacticalSimulation(), GameEventNodes.weaponTest));
        } else {
            Queries.getTacticalSimulation().enqueueCommand(new ChangeGameEventNodeCommand(Queries.getTacticalSimulation(), GameEventNodes.grenadeTest));
        }
        return success();
    }

}
