/*
 * Fires the current unit's energy lance along the tiles it covers when looking at the scene's last
 * tile. The attack, its bravery cost and the block and unblock commands are queued as one
 * sequence. First, it turns the "LastMoveDeferred" marker left by EnergyLanceModeAction into
 * "LastMove" at the same time stamp.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class EnergyLanceAction extends Node {

    @Override
    public NodeStatus run(GameEvent evt) {

        // if last move was deferred (via medkit/energy lance/etc) restore it and clear marker
        TimeMarker deferredMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        // When no deferred marker exists, for example on a second run, the markers are left as
        // they are.
        if(deferredMarker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity player = Queries.simulation.getCurrentUnit();

        Array<IntVector2> energyLanceTiles = Queries.entities.getEnergyLanceTilesForEntityLookingAt(player, scene.lastTileX, scene.lastTileY);

        // The tiles are copied into a plain array because the multi-target query takes
        // IntVector2[].
        IntVector2[] lanceTiles = energyLanceTiles.toArray(IntVector2.class);
        SequenceCommand energyLanceAttack = Queries.command.queryMultiTargetCommand(player, lanceTiles, player.getWeapon(), AttackCommand.AttackCommandType.EnergyLance, true).sequence;

        // The disintegrator skill cost is negated and appended after the attack commands, so a
        // cost of 4 lowers CurrentBravery by 4.
        energyLanceAttack.addCommand(new AdjustAttributeCommand(player, Entity.EntityAttribute.CurrentBravery, -PulpHero.weaponSkillBalancing.getBraveryCostForSkill(Weapon.WeaponType.Disintegrator)));
        // Block goes to the front and unblock to the end, so every attack and cost command sits
        // between them.
        energyLanceAttack.prependCommand(new BlockSimulationCommand(GameData.simulation));
        energyLanceAttack.addCommand(new UnblockSimulationCommand(GameData.simulation));

        Queries.getTacticalSimulation().enqueueCommand(energyLanceAttack);

        return success();
    }
}
