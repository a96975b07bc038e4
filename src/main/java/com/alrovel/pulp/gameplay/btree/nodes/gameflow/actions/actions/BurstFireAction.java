/*
 * Fires the current unit's burst attack at the tiles chosen in burst-fire mode and queues it as
 * one sequence. The tiles come from the scene's last tile, the weapon's TileSpread and the shared
 * burstFire orientation. BurstFireOrientationAction changes that orientation when the mouse
 * scrolls and previews tiles with the same query, so the preview and the shot use the same inputs.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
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

public class BurstFireAction extends Node {

    @Override
    public NodeStatus run(GameEvent evt) {

        // if last move was deferred (via medkit/energy lance/etc) restore it and clear marker
        TimeMarker deferredMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        // BurstFireModeAction set "LastMoveDeferred" when the mode was entered, and its time stamp
        // is reused for "LastMove". With no deferred marker, the existing markers are left alone.
        if(deferredMarker != null) {
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity player = Queries.simulation.getCurrentUnit();

        int spread = player.getWeaponAttribute(Weapon.WeaponAttribute.TileSpread);

        Array<IntVector2> burstFireTiles = new Array<IntVector2>(Queries.entities.getBurstFireTilesAt(player, scene.lastTileX, scene.lastTileY, spread, GameEventNodes.burstFire.orientation));
        IntVector2 targetTiles[] = burstFireTiles.toArray(IntVector2.class);

        // Only the sequence of the query result is kept. The assault-rifle skill cost is negated
        // and appended after the attack, so a cost of 3 lowers CurrentBravery by 3.
        SequenceCommand lastMove = Queries.command.queryMultiTargetCommand(player, targetTiles, player.getWeapon(), AttackCommand.AttackCommandType.Burst, true).sequence;
        lastMove.addCommand(new AdjustAttributeCommand(player, Entity.EntityAttribute.CurrentBravery, -PulpHero.weaponSkillBalancing.getBraveryCostForSkill(Weapon.WeaponType.AssaultRifle)));
        // The block command goes to the front and the unblock to the end, so the attack and the
        // cost both run between them.
        lastMove.prependCommand(new BlockSimulationCommand(GameData.simulation));
        lastMove.addCommand(new UnblockSimulationCommand(GameData.simulation));

        Queries.getTacticalSimulation().enqueueCommand(lastMove);

        return success();
    }
}
