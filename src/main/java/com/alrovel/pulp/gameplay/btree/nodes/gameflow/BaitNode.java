/*
 * Game-flow node for the bait skill. Mouse-down events are routed to BaitQuestion, and mouse-move
 * events to BaitInfoQuestion and ResetBaitInfoQuestion. While the node is active, the current unit
 * carries a reticle and its bait range is highlighted; both are cleared when flow moves on.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BaitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.BaitInfoQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ResetBaitInfoQuestion;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class BaitNode extends GameEventNode {
    public BaitNode() {
        addDefault();
        addFlowQuestions();
        addChildToEventType(new BaitQuestion(), MouseDownEvent.class);
        addChildToEventType(new BaitInfoQuestion(), MouseMoveEvent.class);
        // Both info questions are registered under the same MouseMoveEvent type, in this order.
        addChildToEventType(new ResetBaitInfoQuestion(), MouseMoveEvent.class);
    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // Highlight the UnitReticle on the selected entity
        Entity unit = Queries.simulation.getCurrentUnit();
        scene.gameUI.addEntityReticle(unit, HighlightTileType.UnitReticle);

        // Highlight the bait skill range around the entity
        MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(
                MiscSkillBalancing.SkillType.Bait);
        // The range size comes from the Bait balancing entry's effectAmountOne, so changing that
        // balancing value changes the highlighted area.
        scene.gameUI.addGenericRangeHighlight(unit, balancing.effectAmountOne, true);
    }

    @Override
    public void deactivate(GameEventNode next) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // Tile-highlight layers 1 and 0 are cleared here, while the unit reticle is removed
        // separately by its highlight type below.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);

        // Remove the UnitReticle from the selected entity
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
    }
}
