/*
 * Behaviour-tree action that queues a revive of the entity on the current tile by the current
 * unit. It promotes a deferred last-move marker, wraps the queried revive sequence in simulation
 * block and unblock commands, enqueues it, and clears highlight layers 1 and 0 before reporting
 * success.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ReviveAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        // Moves a pending LastMoveDeferred marker to LastMove at its timestamp, then drops the
        // deferred one.
        TimeMarker marker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if (marker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", marker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        Entity target = Queries.simulation.getEntityAtCurrentTile(gameScene);

        // There is no weapon check here, so the revive sequence is queried and enqueued every time
        // this node runs.
        SequenceCommand sequence = Queries.command.queryReviveCommand(player, target, false).sequence;
        // Block goes first and unblock last, so the revive commands run between them.
        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);
        return success();
    }
}
