/*
 * Attacks the entity on the scene's current tile with the current unit. Any deferred marker from a
 * mode node is first promoted to "LastMove". A weapon is then picked from the flags, and an entity
 * attack sequence wrapped between block and unblock commands is queued. Highlight layers 1 and 0
 * are cleared afterwards in every case.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AttackTargetAction extends Node {

    /**
     * True limits the choice to a CloseCombat item from slot one, then slot two; isPunch is then
     * ignored.
     */
    private boolean closeCombat;
    /**
     * Read only when closeCombat is false; true chooses the shared fist over the unit's own
     * weapon.
     */
    private boolean isPunch;

    public AttackTargetAction(boolean closeCombat, boolean isPunch){
        this.closeCombat = closeCombat;
        this.isPunch = isPunch;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        TimeMarker deferredMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        // Without a deferred marker, this node adds no LastMove marker.
        if(deferredMarker != null){
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        final GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        Entity target = Queries.simulation.getEntityAtCurrentTile(scene);

        Weapon usedWeapon = null;
        if(closeCombat){
            if(player.slotOne.getItem() != null && player.slotOne.getItem().itemType == Item.ItemType.CloseCombat )
                usedWeapon = player.slotOne.getItem(Weapon.class);
            else if(player.slotTwo.getItem() != null && player.slotTwo.getItem().itemType == Item.ItemType.CloseCombat)
                usedWeapon = player.slotTwo.getItem(Weapon.class);
        }
        else{
            if(isPunch)
                usedWeapon = PulpHero.weapons.getTheFist();
            else
                usedWeapon = player.getWeapon();
        }

        // In close-combat mode with no CloseCombat item carried, usedWeapon is null, nothing is
        // queued and the node still succeeds.
        if(usedWeapon != null) {

            SequenceCommand attackCommand = Queries.command.queryAttackEntityCommand(player, target, usedWeapon, true).sequence;
            attackCommand.prependCommand(new BlockSimulationCommand(GameData.simulation));
            attackCommand.addCommand(new UnblockSimulationCommand(GameData.simulation));
            Queries.getTacticalSimulation().enqueueCommand(attackCommand);

        }

        //Clear highlighted tiles
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);
        return success();
    }
}
