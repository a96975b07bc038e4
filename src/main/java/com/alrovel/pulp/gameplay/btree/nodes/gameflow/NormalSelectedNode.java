/*
 * Defines the turn-based input mode while a unit is selected and may move or act. The constructor
 * binds child questions to event classes. Mouse moves drive the cursor, path preview, info and
 * reset questions, and mouse presses select an entity or interact. A mouse release issues the
 * move, and keys and UI buttons cycle units, open action modes, reload or end the turn. activate
 * stores the current unit in selectedEntity and draws its walk range, reticle and nearby
 * interactable highlights, and it may show a character quote. deactivate clears that UI along with
 * path, cover and context-window UI, and resets the shared move-confirmation flag.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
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
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ReloadWeaponQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.RepairkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SprintModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateTBCursorQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.PlayerInfoQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ResetConfirmActionQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ResetPathQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ShowPathQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.InteractQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectNextUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectPreviousUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.KeyUpEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.MouseUpEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;
import com.alrovel.pulp.graphics.Graphics;

public class NormalSelectedNode extends GameEventNode {

    /**
     * Set from the simulation's current unit on each activate. It may be null, in which case
     * activate draws nothing.
     */
    Entity selectedEntity;

    /**
     * selectableAllegiance is used only for SelectEntityAtMouseQuestion; the SelectEntityQuestion
     * children take their own fixed indices.
     */
    public NormalSelectedNode(int selectableAllegiance) {
        // Besides mouse moves, the cursor question also receives key presses and releases.
        addChildToEventType(new UpdateTBCursorQuestion(MoveToQuestion.MoveToMode.Normal), MouseMoveEvent.class, KeyDownEvent.class, KeyUpEvent.class);
        addChildToEventType(new SelectEntityAtMouseQuestion(selectableAllegiance), MouseDownEvent.class);
        // Four SelectEntityQuestion children, with indices 0 to 3, all answer UIButtonDownEvent.
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);
        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);
        // ShowPathQuestion, ResetPathQuestion and MoveToQuestion all receive MoveToMode.Normal,
        // matching the cursor question.
        addChildToEventType(new ShowPathQuestion(MoveToQuestion.MoveToMode.Normal), MouseMoveEvent.class);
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
        addChildToEventType(new ReloadWeaponQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        // InteractQuestion takes the mouse press and MoveToQuestion the release, so a press and a
        // release reach different children.
        addChildToEventType(new InteractQuestion(), MouseDownEvent.class);
        addChildToEventType(new MoveToQuestion(MoveToQuestion.MoveToMode.Normal), MouseUpEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        // PlayerInfo, ResetConfirmAction, ResetPath and MouseTextReset join the cursor and path
        // questions on MouseMoveEvent.
        addChildToEventType(new PlayerInfoQuestion(), MouseMoveEvent.class);
        addChildToEventType(new ResetConfirmActionQuestion(), MouseMoveEvent.class);
        addChildToEventType(new ResetPathQuestion(MoveToQuestion.MoveToMode.Normal), MouseMoveEvent.class);
        addChildToEventType(new MouseTextResetAction(), MouseMoveEvent.class);
    }

    @Override
    public void activate(GameEventNode previousNode) {
        selectedEntity = Queries.simulation.getCurrentUnit();
        // With no current unit, activate leaves the UI untouched.
        if (selectedEntity != null) {
            GameScene scene = Queries.getTacticalSimulation().getGameScene();

            // The walk range is drawn only when the unit can both move and do any action. For
            // example, a unit that can still move but has no action left gets a reticle but no
            // walk range.
            if (Queries.entities.canEntityDoMove(selectedEntity) && Queries.entities.canEntityDoAnyAction(selectedEntity))
                scene.gameUI.addWalkRangeHighlight(selectedEntity, 0);
            scene.gameUI.addEntityReticle(selectedEntity, HighlightTileType.UnitReticle);

            // Interactables found within radius 10 of the unit's tile are highlighted, the same
            // radius RealTimeSelectedNode uses.
            Array<InteractiveGameObject> objects = Queries.simulation.getUncoveredInteractableGameObjectsWithinRadius(selectedEntity.tileX, selectedEntity.tileY, 10);
            for (int i = 0; i < objects.size; i++) {
                InteractiveGameObject object = objects.get(i);
                scene.gameUI.addInteractiveObjectHighlight(HighlightObjectsType.Interactable, object);
            }

            // At most one quote is shown, and low health wins over an empty magazine. A unit at 14
            // health with CurrentMag 0 shows only NeedHealing. The reload quote also needs a
            // weapon that is not CloseCombat.
            if (selectedEntity.getAttribute(Entity.EntityAttribute.CurrentHealth) < 15) {
                CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, selectedEntity, CharacterQuoteActor.CharacterQuoteType.NeedHealing);
            } else if (selectedEntity.getWeapon() != null &&
                        selectedEntity.getWeapon().weaponType != Weapon.WeaponType.CloseCombat &&
                        selectedEntity.getWeaponAttribute(Weapon.WeaponAttribute.CurrentMag) == 0) {
                CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, selectedEntity, CharacterQuoteActor.CharacterQuoteType.NeedReloading);
            }
        }
    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // The confirmation flag is set through a static method, so it is reset here to keep a move
        // confirmation from this mode from carrying into the next node.
        ConfirmMoveCondition.setIsConfirmed(false);
        // Clears more than activate adds, including cover strips, context window, cover info and
        // path, so nothing from this mode stays visible.
        scene.gameUI.clearCoverCircleStrips();
        scene.gameUI.clearObjectHighlights();
        scene.gameUI.clearContextWindow();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearCoverInfo();
        scene.gameUI.hideTooltip();
        scene.gameUI.clearPath();
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
    }
}
