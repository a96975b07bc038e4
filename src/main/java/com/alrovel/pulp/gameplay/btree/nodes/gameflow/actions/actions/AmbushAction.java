/*
 * Executes an ambush by the current unit toward the scene's last tile. A pending
 * "LastMoveDeferred" marker is first promoted to "LastMove". Then the ambush sequence built for
 * the arc aimed at that tile is queued, ending with a switch back to the current turn's selected
 * event node.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AmbushAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        TimeMarker deferredMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        // The deferred marker is left by a mode node such as the ambush mode. Its timestamp keeps
        // "LastMove" at the moment the mode was entered. When no deferred marker exists, this node
        // adds no LastMove marker.
        if(deferredMarker != null){
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }
        final GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity player = Queries.simulation.getCurrentUnit();
        SequenceCommand attackAmbush = Queries.command.queryAmbushCommand(player, Queries.entities.getAmbushArcForTargetTile(player, scene.lastTileX, scene.lastTileY)).sequence;
        attackAmbush.addCommand(new ChangeGameEventNodeCommand(GameData.simulation, Queries.simulation.getCurrentTurn().getSelectedNode()));
        Queries.getTacticalSimulation().enqueueCommand(attackAmbush);

        return success();
    }
}
