/*
 * Runs the shredding-shot targeting mode for the current unit. The constructor maps mouse movement
 * and key presses to a cursor question that shows the ShreddingShot tooltip, adds the default
 * children, and maps a mouse click to the target-selection question. activate() marks the unit,
 * highlights every target its current weapon can hit and its weapon range, and plays the matching
 * idle animation. deactivate() resets the animation unless play moves on to the inAction node,
 * then clears the highlights.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShreddingShotTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateMiscAttackModeCursorQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.KeyUpEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;

public class ShreddingShotNode extends GameEventNode {

    public ShreddingShotNode() {
        // Key down and key up also refresh the cursor, so a modifier key can change the tooltip
        // without the mouse moving; the null second argument is passed through unchanged.
        addChildToEventType(new UpdateMiscAttackModeCursorQuestion(TooltipsHelper.EntityTooltipAction.ShreddingShot, null),
                            MouseMoveEvent.class, KeyDownEvent.class, KeyUpEvent.class);
        addDefault();
        addChildToEventType(new ShreddingShotTargetQuestion(), MouseDownEvent.class);
        addFlowQuestions();
    }

    @Override
    public void activate(GameEventNode previousNode) {
        final GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getCurrentUnit();

        gameScene.gameUI.addEntityReticle(entity, HighlightTileType.UnitReticle);

        // Targets come from the unit's current weapon, the same weapon used for the range
        // highlight below.
        Array<Entity> visibleEnemies = Queries.entities.getAttackableTargets(entity, entity.getWeapon());
        
        for (Entity e : visibleEnemies) {
            gameScene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, e);
        }

        Weapon weapon = entity.getWeapon();
        gameScene.gameUI.addWeaponRangeHighlight(entity, weapon, false);
        // Picks the idle pose from the weapon type: a Pistol gives PistolIdle, and every other
        // type, such as a rifle or anything else, gives RifleIdle.
        Queries.getTacticalSimulation().enqueueCommand(new SyncAnimationCommand(entity, weapon.weaponType == Weapon.WeaponType.Pistol ? UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));
    }

    @Override
    public void deactivate(GameEventNode nextNode) {

        final GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

        // When the next node is inAction the shot is about to be played, so the weapon pose set in
        // activate() is kept instead of being replaced by the default idle animation.
        if(nextNode != GameEventNodes.inAction) {
            Entity unit = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(unit));
        }

        // Clears both tile layers, entity highlights, the unit reticle, the tooltip and hit
        // chances, so the next node starts with no leftover targeting visuals.
        gameScene.gameUI.clearHighlightedTilesLayer(1);
        gameScene.gameUI.clearHighlightedTilesLayer(0);
        gameScene.gameUI.clearEntityHighlights();
        gameScene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        gameScene.gameUI.hideTooltip();
        gameScene.gameUI.clearEntityHitchances();
    }
}
