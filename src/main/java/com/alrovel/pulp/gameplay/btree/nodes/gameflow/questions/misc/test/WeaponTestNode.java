/*
 * Runs a weapon test mode for the current unit within the tactical game flow. The constructor
 * routes mouse-move, update, key, mouse-down and UI-button events to child questions. activate
 * marks the current unit with a reticle, turns it toward the last stored tile and starts a
 * weapon-specific idle animation. deactivate removes the UI state this mode set up and puts the
 * unit back to its idle animation.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.test;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.events.UpdateEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class WeaponTestNode extends GameEventNode
{
    public WeaponTestNode ()
    {
        addChildToEventType (new UpdateWeaponTestCursorQuestion (), MouseMoveEvent.class);
        addChildToEventType (new WeaponShootIntervalAction (), UpdateEvent.class);
        // Key-down events reach two children, SwitchTestModesQuestion and NextTurnQuestion, and
        // NextTurnQuestion also takes UI button presses.
        addChildToEventType (new SwitchTestModesQuestion (), KeyDownEvent.class);
        addChildToEventType (new ExitThisModeQuestion (), MouseDownEvent.class);
        addChildToEventType (new NextTurnQuestion (), KeyDownEvent.class, UIButtonDownEvent.class);

    }

    @Override
    public void activate (GameEventNode previous)
    {
        GameScene gameScene = Queries.getTacticalSimulation ().getGameScene ();
        Entity entity = Queries.simulation.getCurrentUnit ();

        gameScene.gameUI.addEntityReticle (entity, HighlightTileType.UnitReticle);
        // The new facing points at the tile kept in gameScene.lastTileX/lastTileY rather than at a
        // position read here.
        int newOrientation = Queries.tiles.getTileDirection (entity.tileX, entity.tileY, gameScene.lastTileX, gameScene.lastTileY);
        entity.direction = newOrientation;

        // A close-combat item in slot one picks the knife idle. Otherwise the weapon type chooses
        // pistol idle, and every other type gets rifle idle.
        boolean closeCombat = entity.slotOne.getItem ().itemType == Item.ItemType.CloseCombat;

        if (closeCombat )
            Queries.getTacticalSimulation ().enqueueCommand (new SyncAnimationCommand (entity, UnitAnimationName.KnifeIdle));
        else

            Queries.getTacticalSimulation ().enqueueCommand (
                    new SyncAnimationCommand (entity,
                            entity.getWeapon ().weaponType == Weapon.WeaponType.Pistol ?
                                    UnitAnimationName.PistolIdle :
                                    UnitAnimationName.RifleIdle));
    }

    @Override
    public void deactivate (GameEventNode next)
    {
        GameData.mouseText = null;

        GameScene gameScene = Queries.getTacticalSimulation ().getGameScene ();

        // When the next node is GameEventNodes.inAction, the unit's current animation is left
        // alone, so the idle command is not queued over an action just started.
        if (next != GameEventNodes.inAction)
        {
            Entity entity = Queries.simulation.getCurrentUnit ();
            Queries.getTacticalSimulation ().enqueueCommand (
                    Queries.animations.getIdleAnimationCommand (entity));
        }
        
        // Highlight layers 0 and 1 are both cleared, and the UnitReticle reticles added in
        // activate are removed at the end.
        gameScene.gameUI.clearHighlightedTilesLayer (0);
        gameScene.gameUI.clearHighlightedTilesLayer (1);
        gameScene.gameUI.clearEntityHighlights ();
        gameScene.gameUI.clearContextWindow ();
        gameScene.gameUI.clearEntityReticles (HighlightTileType.UnitReticle);
    }
}
