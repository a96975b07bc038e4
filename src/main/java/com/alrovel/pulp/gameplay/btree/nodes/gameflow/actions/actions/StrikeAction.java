/*
 * Behaviour-tree action that turns a strike toward the scene's last tile into a multi-target
 * close-combat attack. It promotes a deferred last-move marker, collects the strike tiles from the
 * unit's position toward that tile, and picks a close-combat weapon. It then builds the attack
 * sequence, appends the Strike skill cost, and brackets everything with simulation block and
 * unblock commands before enqueueing.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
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

public class StrikeAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        TimeMarker marker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if (marker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", marker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        // Tiles are derived from the unit's own tile and gameScene.lastTileX and lastTileY, then
        // converted to the array form that the multi-target query takes.
        Array<IntVector2> tiles = Queries.tiles.getStrikeTilesForTileLookingAt(player.tileX, player.tileY, gameScene.lastTileX, gameScene.lastTileY);
        IntVector2[] tileArray = tiles.toArray(IntVector2.class);

        Weapon weapon;
        // With two close-combat weapons equipped, the better one is used. Otherwise the single
        // close-combat weapon is used, which may be null and then skips the attack.
        if (player.hasTwoCloseCombatEquipped()) {
            weapon = player.getBetterOfTwoCloseCombatWeapons();
        } else {
            weapon = player.getCloseCombatWeapon();
        }

        if (weapon != null) {
            // After the next three calls the order is block, strike commands, cost commands,
            // unblock, because the cost is appended before the unblock is added.
            SequenceCommand sequence = Queries.command.queryMultiTargetCommand(player, tileArray, weapon, AttackCommand.AttackCommandType.Strike, false).sequence;
            Queries.command.addMiscSkillCostCommands(sequence, player, MiscSkillBalancing.SkillType.Strike);
            sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
            sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
            Queries.getTacticalSimulation().enqueueCommand(sequence);
        }
        return success();
    }
}
