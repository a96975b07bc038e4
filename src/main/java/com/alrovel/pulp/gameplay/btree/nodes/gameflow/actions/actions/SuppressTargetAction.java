/*
 * Has the current unit suppress the entity on the scene's current tile. It promotes any
 * "LastMoveDeferred" marker to "LastMove" at the same timestamp and clears it. It then builds the
 * suppress sequence, brackets it with block and unblock simulation commands, queues it and clears
 * highlight layers 1 and 0.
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

public class SuppressTargetAction extends Node {

    @Override
    public NodeStatus run(GameEvent e) {
        TimeMarker lastMoveDeferred = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");

        // With no deferred marker present, no "LastMove" marker is created.
        if (lastMoveDeferred != null) {

            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", lastMoveDeferred.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getCurrentUnit();
        // The target is taken from the scene's current tile and passed to the query without a null
        // check.
        Entity target = Queries.simulation.getEntityAtCurrentTile(scene);

        SequenceCommand sequence = Queries.command.querySuppressEntityCommand(entity, target).sequence;

        // Prepending block and appending unblock puts every suppress step between the two.
        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
        Queries.getTacticalSimulation().enqueueCommand(sequence);
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        return success();
    }
}
