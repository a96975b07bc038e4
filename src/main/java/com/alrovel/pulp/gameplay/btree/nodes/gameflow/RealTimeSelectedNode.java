/*
 * Defines the real-time input mode while a unit is selected, with fewer children than the
 * turn-based mode. Its children handle cursor updates, entity selection, medkit mode, reload,
 * walking to interact, group moves and mouse-text reset. activate stores the current unit and
 * marks it and nearby interactables. deactivate clears those along with path, context window and
 * both tile layers.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.MouseTextResetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MedkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ReloadWeaponQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateRTCursorQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveGroupModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.WalkToAndInteractQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.MouseUpEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class RealTimeSelectedNode extends GameEventNode {

    /**
     * Holds the unit from the latest activate.
     */
    Entity selectedEntity;

    public RealTimeSelectedNode(int selectableAllegiance) {
        addChildToEventType(new UpdateRTCursorQuestion(), MouseMoveEvent.class);
        addChildToEventType(new SelectEntityAtMouseQuestion(selectableAllegiance), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);

        // Medkit mode answers only key presses here, while reload also answers UI buttons.
        addChildToEventType(new MedkitModeQuestion(), KeyDownEvent.class);
        addChildToEventType(new ReloadWeaponQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // WalkToAndInteractQuestion takes the press and MoveGroupModeQuestion the release, as
        // InteractQuestion and MoveToQuestion do in NormalSelectedNode.
        addChildToEventType(new WalkToAndInteractQuestion(), MouseDownEvent.class);
        addChildToEventType(new MoveGroupModeQuestion(), MouseUpEvent.class);
        addChildToEventType(new MouseTextResetAction(), MouseMoveEvent.class);
    }

    @Override
    public void activate(GameEventNode previousNode) {
        // Unlike NormalSelectedNode there is no null check, so a current unit must exist whenever
        // this node activates, since its tileX and tileY are read below.
        selectedEntity = Queries.simulation.getCurrentUnit();
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        scene.gameUI.addEntityReticle(selectedEntity, HighlightTileType.UnitReticle);

        // Uses the same radius of 10 tiles as NormalSelectedNode for interactable highlights.
        Array<InteractiveGameObject> objects = Queries.simulation.getUncoveredInteractableGameObjectsWithinRadius(selectedEntity.tileX, selectedEntity.tileY, 10);
        for (int i = 0; i < objects.size; i++) {
            InteractiveGameObject object = objects.get(i);
            scene.gameUI.addInteractiveObjectHighlight(HighlightObjectsType.Interactable, object);
        }
    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // Clears the object highlights and reticle from activate, plus path, context window and
        // both tile layers. Entity highlights and the tooltip are not cleared here.
        scene.gameUI.clearObjectHighlights();
        scene.gameUI.clearContextWindow();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.clearPath();
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);

    }
}
