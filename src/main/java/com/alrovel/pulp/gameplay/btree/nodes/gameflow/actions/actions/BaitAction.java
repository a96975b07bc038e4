/*
 * Action node that issues a bait command from the current unit toward the last tile the scene
 * recorded. It first promotes any deferred LastMove marker. It then wraps the bait sequence
 * between block and unblock commands inside one queued sequence. Finally it clears the highlight
 * layers and reports success.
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

public class BaitAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        TimeMarker deferredMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        // A pending LastMoveDeferred marker becomes a LastMove marker at the same timestamp and is
        // then removed, so it is promoted at most once.
        if(deferredMarker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        SequenceCommand command = new SequenceCommand(GameData.simulation);
        // The bait sequence sits between block and unblock commands in one SequenceCommand, so all
        // three are enqueued together and in that order.
        command.addCommand(new BlockSimulationCommand(Queries.getTacticalSimulation()));
        command.addCommand(Queries.command.queryBaitCommand(player, scene.lastTileX, scene.lastTileY).sequence);
        command.addCommand(new UnblockSimulationCommand(Queries.getTacticalSimulation()));

        Queries.getTacticalSimulation().enqueueCommand(command);

        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);

        // Returns success once the command is queued, without waiting for its outcome.
        return success();
    }
}
