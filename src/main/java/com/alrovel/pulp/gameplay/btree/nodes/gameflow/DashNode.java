/*
 * Puts the current unit into dash mode, where mouse moves drive the cursor, hit chances and path
 * preview, key presses refresh hit chances, and releasing the mouse issues the dash move. On
 * activation every tile the unit can dash to is highlighted, with a separate highlight for tiles
 * inside an ambush. On deactivation the shared move-confirmation flag is reset and all dash UI is
 * cleared.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ConfirmMoveCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateTBCursorQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ResetPathQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ShowHitchancesQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ShowPathQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.KeyUpEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.MouseUpEvent;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class DashNode extends GameEventNode {

    public DashNode() {
        // Across these registrations MouseMoveEvent receives four questions: cursor, hit chances,
        // path and, registered after the flow questions, path reset.
        addChildToEventType(new UpdateTBCursorQuestion(MoveToQuestion.MoveToMode.Dash), MouseMoveEvent.class);
        addChildToEventType(new ShowHitchancesQuestion(MoveToQuestion.MoveToMode.Dash), KeyDownEvent.class, KeyUpEvent.class, MouseMoveEvent.class);
        addDefault();
        addChildToEventType(new ShowPathQuestion(MoveToQuestion.MoveToMode.Dash), MouseMoveEvent.class);
        addChildToEventType(new MoveToQuestion(MoveToQuestion.MoveToMode.Dash), MouseUpEvent.class);
        addFlowQuestions();
        addChildToEventType(new ResetPathQuestion(MoveToQuestion.MoveToMode.Dash), MouseMoveEvent.class);
    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentUnit = Queries.simulation.getCurrentUnit();

        // Each dashable tile gets exactly one highlight from the branch below.
        Array<IntVector2> tiles = Queries.entities.getDashableTiles(currentUnit);
        for(IntVector2 tile : tiles) {
            // AmbushType.Any matches a tile covered by any kind of ambush; such a tile becomes
            // WalkRangeAmbush, while a tile with no ambush becomes plain WalkRange.
            if (Queries.entities.isTargetTileInAmbush(currentUnit, tile.x, tile.y, Ambush.AmbushType.Any)) {
                scene.gameUI.addHighlightedTile(tile.x, tile.y, HighlightTileType.WalkRangeAmbush);
            } else {
                scene.gameUI.addHighlightedTile(tile.x, tile.y, HighlightTileType.WalkRange);
            }
        }
    }

    @Override
    public void deactivate(GameEventNode next) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // The confirmation flag is static, so resetting it here keeps a later move from starting
        // as already confirmed.
        ConfirmMoveCondition.setIsConfirmed(false);

        scene.gameUI.clearCoverCircleStrips();
        scene.gameUI.clearObjectHighlights();
        scene.gameUI.clearContextWindow();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.clearEntityHighlights();

        scene.gameUI.clearCoverInfo();
        scene.gameUI.clearPath();
        scene.gameUI.clearHighlightedTilesLayer(1);
        // Both tile layers are cleared, which removes the walk-range tiles added in activate.
        scene.gameUI.clearHighlightedTilesLayer(0);
    }
}
