/*
 * Defines the input mode for picking a single unit to suppress. Mouse downs can leave the mode,
 * select a unit or pick the suppression target. Keys and UI buttons switch among attack, suppress
 * and ambush modes, select units, undo or end the turn. activate marks the current unit,
 * highlights each target it can suppress and draws its weapon range. deactivate clears those
 * overlays and the context window.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.MouseTextResetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SuppressModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SuppressSingleTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.UndoQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class SuppressSingleNode extends GameEventNode {

    public SuppressSingleNode() {
        // Only five mode switches are offered here: the three AttackModeQuestion flag variants,
        // SuppressModeQuestion and AmbushModeQuestion.
        addChildToEventType(new AttackModeQuestion(true, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, true), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new SuppressModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AmbushModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);

        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        // Three questions share MouseDownEvent in this node: exit, select-at-mouse and this target
        // pick.
        addChildToEventType(new SuppressSingleTargetQuestion(), MouseDownEvent.class);
        // Undo is reachable from both a UI button and a key.
        addChildToEventType(new UndoQuestion(), UIButtonDownEvent.class, KeyDownEvent.class);
        addChildToEventType(new MouseTextResetAction(), MouseMoveEvent.class);
    }

    @Override
    public void activate(GameEventNode previousNode) {
        // activate needs a current unit, since it is passed on for the reticle, the target query
        // and the weapon lookup.
        Entity currentUnit = Queries.simulation.getCurrentUnit();

        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        gameScene.gameUI.addEntityReticle(currentUnit, HighlightTileType.UnitReticle);

        // Every entity reported as suppressable by the current unit gets an EnemyTarget highlight;
        // an empty array leaves only the reticle and the range.
        Array<Entity> suppressable = Queries.entities.getSuppressableTargets(currentUnit);
        for (Entity e : suppressable) {
            gameScene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, e);
        }
        // The range is drawn from the unit's current weapon with the flag set to true.
        gameScene.gameUI.addWeaponRangeHighlight(currentUnit, currentUnit.getWeapon(), true);
    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        // Tile layers 0 and 1 are cleared through GameData.gameUI, the other overlays through the
        // scene's gameUI.
        GameData.gameUI.clearHighlightedTilesLayer(0);
        GameData.gameUI.clearHighlightedTilesLayer(1);
        gameScene.gameUI.clearEntityHighlights();
        gameScene.gameUI.clearContextWindow();
        gameScene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);

    }
}
