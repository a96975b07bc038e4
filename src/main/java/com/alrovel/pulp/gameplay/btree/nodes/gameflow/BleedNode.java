/*
 * Runs the bleed attack targeting mode. It registers nearly the same children as AttackNode, but
 * clicks go to BleedQuestion instead of the attack and sidestep questions. activate always looks
 * for a close-combat weapon in the unit's slots and highlights targets, explosives and range with
 * it. Unlike AttackNode, it enqueues no animation on entry or exit and leaves the mouse text
 * alone.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackExplosiveQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BleedModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BleedQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BurstFireModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.DoubleShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.EnergyLanceModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HunkerDownQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.LowProfileQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MedkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.RepairkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SprintModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateAttackModeCursorQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectNextUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectPreviousUnitQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

/**
 * Bleed-attack node. It has no flags, so its weapon choice is always the close-combat slot lookup.
 */
public class BleedNode extends GameEventNode {

	/**
	 * Registers the mode switches, selection, exit and next-turn children also used by AttackNode.
	 * It has no sidestep question and no mouse-text reset action.
	 */
	public BleedNode() {
        addChildToEventType(new UpdateAttackModeCursorQuestion(), MouseMoveEvent.class);

        addChildToEventType(new AttackModeQuestion(true, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, true), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AmbushModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        addChildToEventType(new ShotgunBlastModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new DoubleShotModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new BurstFireModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new BleedModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        addChildToEventType(new EnergyLanceModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new ThrowGrenadeModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new MedkitModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new RepairkitModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        addChildToEventType(new SprintModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new HunkerDownQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new LowProfileQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);


        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);

        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // Clicks are answered by BleedQuestion and by an AttackExplosiveQuestion built with the
        // single argument true, rather than the two-flag form used by AttackNode.
        addChildToEventType(new BleedQuestion(), MouseDownEvent.class);
        addChildToEventType(new AttackExplosiveQuestion(true), MouseDownEvent.class);
    }

    /**
     * Puts the unit reticle on the current unit, then finds the close-combat weapon. If there is
     * one, it highlights attackable targets, explosives in range and the weapon's range.
     */
    @Override
    public void activate(GameEventNode previous) {

        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity currentUnit = Queries.simulation.getCurrentUnit();

        scene.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);


        Weapon weapon = null;

        // Slot one is checked before slot two. If neither holds a CloseCombat item, weapon stays
        // null and only the reticle is shown.
        if (currentUnit.slotOne.getItem() != null && currentUnit.slotOne.getItem().itemType == Item.ItemType.CloseCombat) {
            weapon = currentUnit.slotOne.getItem(Weapon.class);
        } else if (currentUnit.slotTwo.getItem() != null && currentUnit.slotTwo.getItem().itemType == Item.ItemType.CloseCombat) {
            weapon = currentUnit.slotTwo.getItem(Weapon.class);
        }

        // Sidestep targets are not highlighted here, matching the missing sidestep question.
        if (weapon != null) {
            Array<Entity> targets = Queries.entities.getAttackableTargets(currentUnit, weapon);
            for (Entity t : targets) {
                scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, t);
            }

            // Explosive objects are searched within the Range attribute of the close-combat
            // weapon, centred on the unit's tile.
            Array<InteractiveGameObject> explosives = Queries.simulation.getExplosiveObjectsWithinRadius(currentUnit.tileX, currentUnit.tileY, currentUnit.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon));
            for (InteractiveGameObject o : explosives) {
                scene.gameUI.addInteractiveObjectHighlight(HighlightObjectsType.EnemyTarget, o);
            }


            // The range highlight is drawn with the flag set to false, where AttackNode passes
            // true.
            scene.gameUI.addWeaponRangeHighlight(currentUnit, weapon, false);
        }
    }

    /**
     * Clears tile layers 0 and 1, entity and object highlights and the tooltip through
     * GameData.gameUI, then both reticle kinds through the scene's gameUI. It keeps the mouse text
     * and leaves the unit's animation as is.
     */
    @Override
    public void deactivate(GameEventNode next) {
        GameData.gameUI.clearHighlightedTilesLayer(0);
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearEntityHighlights();
        GameData.gameUI.clearObjectHighlights();
        GameData.gameUI.hideTooltip();

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
    }
}
