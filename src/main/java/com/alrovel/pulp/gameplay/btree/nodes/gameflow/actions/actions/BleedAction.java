/*
 * Performs a bleed attack on the entity at the scene's current tile, using a close-combat weapon
 * from the current unit's slots, then charges bravery. The queued sequence runs a block command,
 * the bleed attack, a CurrentBravery adjustment and finally an unblock command. A pending
 * "LastMoveDeferred" marker is promoted to "LastMove" first. Highlight layers 1 and 0 are cleared
 * whether or not anything was queued.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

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
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class BleedAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        TimeMarker deferredMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if(deferredMarker != null){
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        final GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        Entity target = Queries.simulation.getEntityAtCurrentTile(scene);
        Weapon usedWeapon = null;
        // Slot one is checked before slot two. If neither holds a CloseCombat item, no bleed is
        // queued and the node still succeeds.
        if(player.slotOne.getItem() != null && player.slotOne.getItem().itemType == Item.ItemType.CloseCombat )
            usedWeapon = player.slotOne.getItem(Weapon.class);
        else if(player.slotTwo.getItem() != null && player.slotTwo.getItem().itemType == Item.ItemType.CloseCombat)
            usedWeapon = player.slotTwo.getItem(Weapon.class);

        if(usedWeapon != null) {
            SequenceCommand bleedCommand = Queries.command.queryAttackEntityCommand(player, target, usedWeapon, true, AttackCommand.AttackCommandType.Bleed).sequence;
            // The balancing cost for CloseCombat is negated, so a cost of 2 is passed as -2, and
            // this adjustment is appended after the attack commands.
            bleedCommand.addCommand(new AdjustAttributeCommand(player, Entity.EntityAttribute.CurrentBravery, -PulpHero.weaponSkillBalancing.getBraveryCostForSkill(Weapon.WeaponType.CloseCombat)));
            // Prepending after the bravery adjustment still puts the block before every other
            // step, and the unblock added next lands after the bravery change.
            bleedCommand.prependCommand(new BlockSimulationCommand(GameData.simulation));
            bleedCommand.addCommand(new UnblockSimulationCommand(GameData.simulation));

            Queries.getTacticalSimulation().enqueueCommand(bleedCommand);
        }

        //Clear highlighted tiles
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);
        return success();
    }
}
