/*
 * Attacks the cover object on the scene's last tile with the current unit. A "LastMove" marker is
 * set at the current position directly, with no deferred step. The simple cover-attack sequence is
 * then wrapped, so that a block command runs first and an unblock command runs last, and queued.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AttackCoverAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMove");
        final GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity player = Queries.simulation.getCurrentUnit();
        Cover target = Queries.simulation.getCoverAtTile(scene.lastTileX,scene.lastTileY);
        SequenceCommand attackCover = Queries.command.querySimpleCoverAttackCommand(player, target, 1f).sequence;
        // Blocking comes first and unblocking last, so the whole cover attack runs between the
        // two.
        attackCover.prependCommand(new BlockSimulationCommand(GameData.simulation));

        attackCover.addCommand(new UnblockSimulationCommand(GameData.simulation));
        Queries.getTacticalSimulation().enqueueCommand(attackCover);
        return success();
    }
}
