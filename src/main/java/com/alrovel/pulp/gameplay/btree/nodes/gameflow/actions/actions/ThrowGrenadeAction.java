/*
 * Throws a grenade from the current unit at the scene's last picked tile. It promotes any
 * "LastMoveDeferred" marker to "LastMove" at the same timestamp and clears it. It then nests the
 * grenade sequence between block and unblock commands inside a new outer sequence, queues that,
 * and clears highlight layers 1 and 0.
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

public class ThrowGrenadeAction extends Node {

    @Override
    public NodeStatus run(GameEvent e) {

        TimeMarker lastMoveDeferred = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");

        if (lastMoveDeferred != null) {

            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", lastMoveDeferred.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();

        // Here the block and unblock commands are added in order to a fresh outer sequence instead
        // of being prepended and appended to the query result, so they still run first and last.
        SequenceCommand sequence = new SequenceCommand(GameData.simulation);
        // The block and unblock commands here receive Queries.getTacticalSimulation(), while the
        // outer sequence gets GameData.simulation.
        sequence.addCommand(new BlockSimulationCommand(Queries.getTacticalSimulation()));
        // The throw targets the scene's last picked tile, and the query's whole sequence becomes
        // one step of the outer sequence.
        sequence.addCommand(Queries.command.queryThrowGrenadeCommand(player, scene.lastTileX, scene.lastTileY, true).sequence);
        sequence.addCommand(new UnblockSimulationCommand(Queries.getTacticalSimulation()));
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        return success();
    }
}
