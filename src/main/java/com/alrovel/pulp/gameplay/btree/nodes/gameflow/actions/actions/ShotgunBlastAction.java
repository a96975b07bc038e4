/*
 * Fires a shotgun blast from the current unit toward the tile last picked in the scene. First, any
 * "LastMoveDeferred" marker left by the blast-mode step becomes a "LastMove" marker at the same
 * timestamp, and the deferred marker is cleared. Next, the blast tiles are gathered, the unit's
 * own tile is dropped, and a multi-target Blast attack sequence is built with a bravery cost
 * appended. That sequence is wrapped in block and unblock simulation commands and queued.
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

public class ShotgunBlastAction extends Node {

    @Override
    public NodeStatus run(GameEvent e) {
        TimeMarker lastMoveDeferred = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");

        // The marker is null when no mode step placed it, and then no "LastMove" marker is added.
        if (lastMoveDeferred != null) {

            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", lastMoveDeferred.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getCurrentUnit();

        // Which tiles are hit depends on the direction the unit faces, taken from the scene's last
        // picked tile coordinates.
        Array<IntVector2> tiles = Queries.entities.getShotgunBlastTilesForEntityLookingAt(entity, scene.lastTileX, scene.lastTileY);
            // Remove self
        tiles.removeValue(new IntVector2(entity.tileX, entity.tileY), false);
        IntVector2[] tilesForAttack = tiles.toArray(IntVector2.class);

        // The sequence returned by the multi-target query is extended below and then queued.
        SequenceCommand sequence = Queries.command.queryMultiTargetCommand(entity, tilesForAttack, entity.getWeapon(), AttackCommand.AttackCommandType.Blast, true).sequence;

            // Decrease bravery
        sequence.addCommand(new AdjustAttributeCommand(entity, Entity.EntityAttribute.CurrentBravery,
                -PulpHero.weaponSkillBalancing.getBraveryCostForSkill(Weapon.WeaponType.Shotgun)));


        // Because this is prepended and the unblock command is appended, block runs first and
        // unblock runs last. The attack steps and the bravery adjustment both fall between them.
        sequence.prependCommand(new BlockSimulationCommand(GameData.simulation));
        sequence.addCommand(new UnblockSimulationCommand(GameData.simulation));
        Queries.getTacticalSimulation().enqueueCommand(sequence);
        return success();
    }
}
