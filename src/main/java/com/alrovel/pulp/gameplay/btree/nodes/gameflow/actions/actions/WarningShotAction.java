/*
 * Behaviour-tree action that queues a warning shot from the current unit at the scene's last tile.
 * After promoting a deferred last-move marker, it queries the warning-shot sequence, wraps it in
 * simulation block and unblock commands, and enqueues it.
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

public class WarningShotAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        // A pending LastMoveDeferred marker is re-added as LastMove at its timestamp and then
        // cleared.
        TimeMarker marker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if (marker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", marker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();

        // The shot aims at a tile position, gameScene.lastTileX and lastTileY, rather than at an
        // entity, so no target lookup or weapon check happens here.
        SequenceCommand sequence = Queries.command.queryWarningShotCommand(player, gameScene.lastTileX, gameScene.lastTileY).sequence;
        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));

        Queries.getTacticalSimulation().enqueueCommand(sequence);

        return success();
    }
}
