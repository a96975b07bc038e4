/*
 * Has the current unit use a medkit on the entity at the scene's current tile, and grants bravery
 * for it. It promotes any "LastMoveDeferred" marker to "LastMove" at the same timestamp and clears
 * it. It then builds a sequence that starts with the medkit command and appends a bravery gain.
 * That sequence is bracketed with block and unblock simulation commands and queued. No highlight
 * layers are cleared here.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.UseMedkitCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.data.BraveryGainBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UseMedkitAction extends Node {

    @Override
    public NodeStatus run(GameEvent e) {
        TimeMarker lastMoveDeferred = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");

        if (lastMoveDeferred != null) {

            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", lastMoveDeferred.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getCurrentUnit();
        // The target may be any entity on the current tile and is passed on unchecked.
        Entity target = Queries.simulation.getEntityAtCurrentTile(scene);

        // The medkit command is the sequence's first step, so the bravery gain appended next runs
        // after it.
        SequenceCommand sequence = new SequenceCommand(entity, new UseMedkitCommand(entity, target, true));
        // Increase bravery
        sequence.addCommand(new AdjustAttributeCommand(entity, Entity.EntityAttribute.CurrentBravery,
                BraveryGainBalancing.UseMedKit.getAmount()));

        // After this prepend and the append below, the order is block, medkit, bravery gain,
        // unblock.
        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
        Queries.getTacticalSimulation().enqueueCommand(sequence);
        return success();
    }
}
