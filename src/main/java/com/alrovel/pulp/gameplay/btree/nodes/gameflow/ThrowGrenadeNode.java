/*
 * Defines the input mode for aiming and throwing a grenade with the current unit. Keys and UI
 * buttons can switch to another action mode, pick or cycle units, or end the turn. A mouse down
 * leaves the mode, selects a unit or throws, and mouse moves refresh the grenade info and mouse
 * text. activate marks the current unit and draws the throw range when its second slot holds a
 * Grenade. deactivate removes the tile highlights and the reticle.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.MouseTextResetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BleedModeQuestion;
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
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ResetGrenadeInfoQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ThrowGrenadeInfoQuestion;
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
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class ThrowGrenadeNode extends GameEventNode {

    public ThrowGrenadeNode() {
        // Fifteen mode-switch questions, the same set the sprint mode binds, each on both key and
        // UI button presses, so the player can move straight from aiming into another action.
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
        // A unit can be selected under the mouse, by one of four UI button indices (0 to 3), or by
        // keyboard cycling.
        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);
        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);

        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        // The throw is also bound to MouseDownEvent, next to exit and select-at-mouse.
        addChildToEventType(new ThrowGrenadeQuestion(), MouseDownEvent.class);

        // The grenade info question and then the grenade info and mouse text resets are all bound
        // to MouseMoveEvent.
        addChildToEventType(new ThrowGrenadeInfoQuestion(), MouseMoveEvent.class);
        addChildToEventType(new ResetGrenadeInfoQuestion(), MouseMoveEvent.class);
        addChildToEventType(new MouseTextResetAction(), MouseMoveEvent.class);
    }

    @Override
    public void activate(GameEventNode previousNode) {
        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

        // activate needs a current unit, since its reticle is added and its slotTwo is read
        // directly.
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        gameScene.gameUI.addEntityReticle(currentUnit, HighlightTileType.UnitReticle);

        // The range overlay appears only when slot two holds a Grenade; an empty slot or any other
        // item leaves just the reticle.
        if(currentUnit.slotTwo.getItem() != null && currentUnit.slotTwo.getItem() instanceof Grenade) {
            // The radius is the unit's ThrowDistance grenade attribute, drawn with the flag set to
            // true.
            gameScene.gameUI.addGenericRangeHighlight(currentUnit,currentUnit.getGrenadeAttribute(Grenade.GrenadeAttribute.ThrowDistance), true);
        }
    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        // Only the tile layers and the unit reticle are cleared; object and entity highlights, the
        // context window and the path are left untouched here.
        gameScene.gameUI.clearHighlightedTilesLayer(1);
        gameScene.gameUI.clearHighlightedTilesLayer(0);
        gameScene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
    }
}
