/*
 * Behaviour-tree action that turns the Quantum Leech target chosen by the current unit into a
 * queued attack. It promotes any deferred last-move marker, finds the acting unit and the entity
 * on the current tile, asks the command queries for a misc-skill attack sequence, wraps that
 * sequence in simulation block and unblock commands and enqueues it. Tile highlights are then
 * cleared, and success is returned whether or not an attack was queued.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.CommandQueries;
import com.alrovel.pulp.gameplay.queries.Queries;

public class QuantumLeechAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        // A pending LastMoveDeferred marker is re-added as LastMove at the same timestamp and then
        // cleared, so it is promoted only once. With no deferred marker, LastMove is left as it
        // was.
        TimeMarker marker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if (marker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", marker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        Entity target = Queries.simulation.getEntityAtCurrentTile(gameScene);
        Weapon sword = player.getWeapon();

        // When the unit has no weapon, nothing is enqueued, but the highlight clearing below still
        // runs.
        if (sword != null) {
            CommandQueries.CommandQueryResponse attack = Queries.command.queryMiscAttackCommand(player, target, AttackCommand.AttackCommandType.QuantumLeech, MiscSkillBalancing.SkillType.QuantumLeech, false);
            SequenceCommand sequence = attack.sequence;
            // The block is prepended and the unblock appended only after the query has built the
            // sequence, so every attack command falls between them: block, attack steps, unblock.
            sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
            sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
            Queries.getTacticalSimulation().enqueueCommand(sequence);
        }

        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);
        return success();
    }
}
