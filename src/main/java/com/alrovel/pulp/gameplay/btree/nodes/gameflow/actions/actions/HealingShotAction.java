/*
 * Queues a healing shot from the current unit at the entity on the current tile; the healing-shot
 * query builds it and a block and an unblock fence it. Any pending deferred marker is promoted to
 * "LastMove" first, and both highlight layers are cleared at the end.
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

public class HealingShotAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        TimeMarker deferredPreMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if (deferredPreMarker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredPreMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        Entity target = Queries.simulation.getEntityAtCurrentTile(gameScene);

        // Unlike the headshot and crippling-shot actions, this one checks no weapon, so a sequence
        // is always enqueued.
        SequenceCommand sequence = Queries.command.queryHealingShotCommand(player,target,false).sequence;
        // The block goes to the front and the unblock to the back, so the simulation stays held
        // for the whole healing sequence.
        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);

        return success();
    }

}
