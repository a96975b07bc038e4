/*
 * Queues a headshot from the current unit at the entity on the current tile, using the misc-attack
 * query with the headshot attack type and headshot skill balancing. It promotes a pending deferred
 * marker, builds the attack sequence, fences it with a block and an unblock, enqueues it, clears
 * two highlight layers and returns success.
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
import com.alrovel.pulp.gameplay.queries.Queries;

public class HeadshotAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        // Promotion copies the deferred marker's timestamp into "LastMove" and deletes the
        // deferred marker, so a second run finds nothing to promote.
        TimeMarker deferredPreMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if (deferredPreMarker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredPreMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        Entity target = Queries.simulation.getEntityAtCurrentTile(gameScene);
        Weapon weapon = player.getWeapon();
        // A unit without a weapon gets no queued attack and pays no cost, but the node still
        // succeeds.
        if (weapon != null) {
            SequenceCommand sequence = Queries.command.queryMiscAttackCommand(player,target,
                                                          AttackCommand.AttackCommandType.Headshot,
                                                                              MiscSkillBalancing.SkillType.Headshot,false).sequence;
            sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
            sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
            Queries.getTacticalSimulation().enqueueCommand(sequence);
        }

        // The highlights are cleared whether or not an attack was queued.
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);

        return success();
    }

}
