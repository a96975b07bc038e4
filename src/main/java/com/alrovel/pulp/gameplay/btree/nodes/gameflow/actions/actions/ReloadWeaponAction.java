/*
 * Queues a reload of the current unit's weapon, wrapped between block and unblock commands of the
 * tactical simulation.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ReloadWeaponAction extends Node {

    @Override
    public NodeStatus run(GameEvent evt) {

        // Reload sets "LastMove" directly at the current position instead of using a deferred
        // marker.
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMove");

        Entity player = Queries.simulation.getCurrentUnit();

        SequenceCommand reload = Queries.command.getReloadSequence(player, player.getWeapon(), true, true, true);
        // The block is prepended after the reload sequence is built, so it stays ahead of every
        // reload command, and the unblock is appended last.
        reload.prependCommand(new BlockSimulationCommand(Queries.getTacticalSimulation()));
        reload.addCommand(new UnblockSimulationCommand(Queries.getTacticalSimulation()));

        Queries.getTacticalSimulation().enqueueCommand(reload);

        return success();

    }
}
