/*
 * Defines the input mode used while the current unit picks a sprint destination. The constructor
 * ties question nodes to event classes. Mouse moves update the sprint cursor, path preview and
 * info text, and a mouse up issues the sprint move. Key or UI button presses switch to other
 * action modes, change the selected unit or end the turn. activate draws the walk range, unit
 * reticle and nearby interactable highlights for the current unit. deactivate removes that overlay
 * and clears the move confirmation flag, so the next mode starts unconfirmed.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.MouseTextResetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ConfirmMoveCondition;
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
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateTBCursorQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.PlayerInfoQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ResetConfirmActionQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ResetPathQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ShowPathQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectNextUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectPreviousUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.MouseUpEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class SprintNode extends GameEventNode {

    /**
     * Read from the simulation on each activate; it stays null when there is no current unit, and
     * deactivate does not reset it.
     */
    Entity selectedEntity;

    public SprintNode() {
        // The Sprint move mode value is passed to the cursor, path preview, path reset and move
        // questions alike, so all four work from the same mode.
        addChildToEventType(new UpdateTBCursorQuestion(MoveToQuestion.MoveToMode.Sprint), MouseMoveEvent.class);
        // A mouse down may leave this mode; selecting a unit under the mouse is also bound to
        // MouseDownEvent below, while the move itself is bound to mouse up.
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);

        // Three AttackModeQuestion instances with the flag pairs (true,false), (false,false) and
        // (false,true), each bound to both key presses and UI button presses so a hotkey or a
        // button reaches the same question.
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
        // One SelectEntityQuestion per index 0 to 3, all bound only to UI button presses.
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);

        // Cycling to the next or previous unit is keyboard only.
        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new ShowPathQuestion(MoveToQuestion.MoveToMode.Sprint), MouseMoveEvent.class);
        // The sprint order is issued on MouseUpEvent, so the press that began it is seen first by
        // the mouse-down questions above.
        addChildToEventType(new MoveToQuestion(MoveToQuestion.MoveToMode.Sprint), MouseUpEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // These four mouse-move handlers, for player info, confirm reset, sprint path reset and
        // mouse text reset, join the cursor and path-preview questions already bound to
        // MouseMoveEvent.
        addChildToEventType(new PlayerInfoQuestion(), MouseMoveEvent.class);
        addChildToEventType(new ResetConfirmActionQuestion(), MouseMoveEvent.class);
        addChildToEventType(new ResetPathQuestion(MoveToQuestion.MoveToMode.Sprint), MouseMoveEvent.class);
        addChildToEventType(new MouseTextResetAction(), MouseMoveEvent.class);

    }

    @Override
    public void activate(GameEventNode previousNode) {

        // Re-read on every activation so the overlay follows whichever unit is current; with no
        // current unit the method returns before drawing anything.
        selectedEntity = Queries.simulation.getCurrentUnit();
        if(selectedEntity == null)
            return;

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

        // The walk range is drawn only when the unit can still move; its second argument is the
        // effect amount looked up for Armor.ArmorType.Light in the armor skill balancing, not a
        // value read from the unit.
        if(Queries.entities.canEntityDoMove(selectedEntity)) {
            gameScene.gameUI.addWalkRangeHighlight(selectedEntity,PulpHero.armorSkillBalancing.getEffectAmountForSkill(Armor.ArmorType.Light));
        }

        gameScene.gameUI.addEntityReticle(selectedEntity, HighlightTileType.UnitReticle);

        // Highlight the uncovered interactable objects near the unit
        Array<InteractiveGameObject> objects = Queries.simulation.getUncoveredInteractableGameObjectsWithinRadius(selectedEntity.tileX, selectedEntity.tileY, 10);
        // Each object returned for a radius of 10 around the unit's tileX and tileY gets an
        // Interactable highlight; an empty result draws nothing.
        for (int i = 0; i < objects.size; i++) {
            InteractiveGameObject object = objects.get(i);
            gameScene.gameUI.addInteractiveObjectHighlight(HighlightObjectsType.Interactable, object);
        }
    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        // Resets the shared static confirmation flag, so a confirmation given in this mode does
        // not carry into the next one.
        ConfirmMoveCondition.setIsConfirmed(false);
        gameScene.gameUI.clearCoverCircleStrips();
        gameScene.gameUI.clearObjectHighlights();
        gameScene.gameUI.clearContextWindow();
        gameScene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        gameScene.gameUI.clearEntityHighlights();
        gameScene.gameUI.clearCoverInfo();
        gameScene.gameUI.clearPath();
        // Both tile highlight layers, 1 and 0, are wiped whether or not activate drew anything, so
        // this works the same after activate's early return.
        gameScene.gameUI.clearHighlightedTilesLayer(1);
        gameScene.gameUI.clearHighlightedTilesLayer(0);
    }
}
