/*
 * Runs the turn state in which the current unit chooses an ally for a morale boost. Activation
 * puts a reticle on the unit and highlights its living party members. Deactivation clears those
 * overlays along with tiles, tooltip and hit chances.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MoraleBoostTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateMoraleBoostCursorQuestion;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class MoraleBoostNode extends GameEventNode {

    public MoraleBoostNode() {
        // Mouse movement goes to the cursor-update question, and the shared question groups are
        // registered after it in the order shown.
        addChildToEventType(new UpdateMoraleBoostCursorQuestion(), MouseMoveEvent.class);
        addAttackQuestions();
        addItemQuestions();
        addMiscQuestions();
        addMovementQuestions();
        addFlowQuestions();
        // Only a mouse press reaches the question that picks the boost target.
        addChildToEventType(new MoraleBoostTargetQuestion(), MouseDownEvent.class);
        addFlowQuestions();
    }

    @Override
    public void activate(GameEventNode previousNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        scene.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);
        Entity unit = Queries.simulation.getCurrentUnit();
        Array<Entity> members = unit.party.getMembers();
        for (Entity member : members) {
            // Dead members are skipped, so a party of four with one dead member shows three ally
            // highlights.
            if (member.state == Entity.EntityState.Dead) continue;
            scene.gameUI.addEntityHighlight(HighlightObjectsType.AllyTarget, member);
        }
    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // Both tile layers, 1 then 0, are cleared together with the entity highlights, unit
        // reticles, tooltip and hit chances.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.hideTooltip();
        scene.gameUI.clearEntityHitchances();
    }
}
