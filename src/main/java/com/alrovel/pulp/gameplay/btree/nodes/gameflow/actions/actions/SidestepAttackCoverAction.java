/*
 * Carries out a sidestep attack by the current unit against the cover on the scene's last picked
 * tile. It promotes any "LastMoveDeferred" marker to "LastMove" at the same timestamp and clears
 * it. It then asks for a sidestep tile for that cover, builds the attack sequence and brackets it
 * with block and unblock simulation commands. Finally it queues the sequence and clears highlight
 * layers 1 and 0.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SidestepAttackCoverAction extends Node {

    @Override
    public NodeStatus run(GameEvent e) {

        TimeMarker lastMoveDeferred = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");

        if (lastMoveDeferred != null) {

            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", lastMoveDeferred.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        // The cover found here goes to the sidestep query unchecked, so this node relies on the
        // picked tile holding cover.
        Cover targetCover = Queries.simulation.getCoverAtTile(scene.lastTileX, scene.lastTileY);

        // The returned tile's x and y are read at once, so the query must return a tile.
        IntVector2 sidestepTile = Queries.entities.getSidestepForHalfCover(player, targetCover);
        SequenceCommand sequence = Queries.command.querySidestepAttackCoverCommand(player, targetCover, sidestepTile.x, sidestepTile.y).sequence;
        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        // Both highlight layers are cleared only after the attack has been queued.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        return success();
    }
}
