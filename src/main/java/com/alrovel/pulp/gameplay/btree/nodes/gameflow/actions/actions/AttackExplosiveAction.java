/*
 * Attacks an explosive object on the scene's last tile and then sets it off. After any deferred
 * "LastMove" marker is promoted, the first object there with an ExplosiveAttribute becomes the
 * target, and a weapon is chosen from the constructor flags. When a weapon is found, a parallel
 * command runs the multi-target object attack beside a sequence that waits on a 0.5f DelayCommand
 * and then plays the explosion. Highlight layers 1 and 0 are cleared whether or not an attack was
 * queued.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.TimeMarker;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.objects.DetonateExplosiveCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AttackExplosiveAction extends Node {

    /**
     * When true, the weapon comes from a CloseCombat item in slot one or slot two, and isPunch is
     * ignored.
     */
    private boolean closeCombat;
    /**
     * Read only when closeCombat is false: true picks the shared fist weapon, false picks the
     * unit's own weapon.
     */
    private boolean isPunch;

    public AttackExplosiveAction(boolean closeCombat, boolean isPunch){
        this.closeCombat = closeCombat;
        this.isPunch = isPunch;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        TimeMarker deferredMarker = Queries.getTacticalSimulation().getMarker("LastMoveDeferred");
        if(deferredMarker != null){
            Queries.getTacticalSimulation().addMarkerAtPosition("LastMove", deferredMarker.timeStamp);
            Queries.getTacticalSimulation().clearMarker("LastMoveDeferred");
        }

        final GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();
        InteractiveGameObject target = Queries.simulation.getInteractiveGameObjectsWithClassAtTile(scene.lastTileX,scene.lastTileY, ExplosiveAttribute.class).first(); //Obtain the first explosive

        Weapon usedWeapon = null;
        if(closeCombat){
            // Slot one wins when both slots hold CloseCombat items. With a ranged item in slot one
            // and a CloseCombat item in slot two, slot two's weapon is used. With neither,
            // usedWeapon stays null.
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

        // A null weapon queues nothing, yet the node still reports success.
        if(usedWeapon != null) {
            ParallelCommand parallel = new ParallelCommand<>();

            // The target's tile goes into a one-element array because the query takes an array of
            // target tiles.
            IntVector2 objTargetTiles[] = {target.getTileCoordinates()};
            SequenceCommand baseCommands = Queries.command.queryMultiTargetCommand(player, objTargetTiles, usedWeapon, AttackCommand.AttackCommandType.Object, true).sequence;

            parallel.addCommand(baseCommands);
            //After DelayCommand, execute explosion effect
            parallel.addCommand(new SequenceCommand<>(null,
                    new DelayCommand(0.5f),
                    DetonateExplosiveCommand.createExplosionSequence(player, target)));

            // Block and unblock wrap only the attack branch; the delayed explosion branch carries
            // neither.
            baseCommands.prependCommand(new BlockSimulationCommand(GameData.simulation));
            baseCommands.addCommand(new UnblockSimulationCommand(GameData.simulation));
            Queries.getTacticalSimulation().enqueueCommand(parallel);
        }

        //Clear highlighted tiles
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        return success();
    }
}
