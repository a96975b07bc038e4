/*
 * Shows the range and targets for the current unit's revive action while this game-flow node is
 * active, and removes those highlights when the node is left. The constructor registers child
 * questions per event type: mouse movement updates the revive cursor, and a mouse click picks the
 * revive target. activate() and deactivate() form a pair, so each highlight layer, reticle and
 * tooltip that activate() adds is cleared in deactivate().
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ReviveTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateReviveCursorQuestion;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class ReviveNode extends GameEventNode {

    public ReviveNode() {
        // The cursor question is tied only to MouseMoveEvent, so the revive cursor updates on
        // hover but never acts.
        addChildToEventType(new UpdateReviveCursorQuestion(), MouseMoveEvent.class);

        // Registers the shared attack, item, misc, movement and flow question groups from
        // GameEventNode, so other actions remain reachable while revive mode is active.
        addAttackQuestions();
        addItemQuestions();
        addMiscQuestions();
        addMovementQuestions();
        addFlowQuestions();

        addChildToEventType(new ReviveTargetQuestion(), MouseDownEvent.class);
        addFlowQuestions();
    }

    @Override
    public void activate(GameEventNode previousNode) {

        final GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

        gameScene.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);

        // Highlight the revive range and the knocked-out allies within it
        Entity entity = Queries.simulation.getCurrentUnit();
        // The radius of 2 here must match the radius passed to getAlliesInCircle below, or the
        // highlighted area and the highlighted allies would disagree.
        gameScene.gameUI.addGenericRangeHighlight(entity, 2, false);

        Array<Entity> returnedUnits = Queries.entities.getAlliesInCircle(entity, 2);

        for (Entity returnedUnit : returnedUnits) {
            // Allies in the circle who are not knocked out are skipped, so only units that can be
            // revived get the AllyTarget highlight.
            if (returnedUnit.state != Entity.EntityState.KO) {
                continue;
            }
            gameScene.gameUI.addEntityHighlight(HighlightObjectsType.AllyTarget, returnedUnit);
        }
    }

    @Override
    public void deactivate(GameEventNode nextNode) {

        final GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

        // Both tile layers are cleared because the range highlight from activate() may sit on
        // either one.
        gameScene.gameUI.clearHighlightedTilesLayer(1);
        gameScene.gameUI.clearHighlightedTilesLayer(0);
        gameScene.gameUI.clearEntityHighlights();
        gameScene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        gameScene.gameUI.hideTooltip();
        gameScene.gameUI.clearEntityHitchances();
    }
}
