/*
 * Runs the targeting state for psychic control. Mouse moves and key presses or releases refresh
 * the cursor, and a mouse press goes to the target question. The default and flow question groups
 * are registered alongside these. Activation marks the current unit, highlights every entity the
 * entity queries report as psychically controllable, and draws a range highlight around the unit.
 * Deactivation queues an idle animation unless control passes to the in-action node, then clears
 * all targeting overlays. Both lifecycle methods read the scene and current unit through the
 * Queries globals.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.PsychicControlTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdatePsychicControlModeCursorQuestion;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.KeyUpEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

/**
 * The player is choosing the target of the psychic control
 */
public class PsychicControlNode extends GameEventNode {

    public PsychicControlNode() {
        // Key down and key up events are routed here as well, so the cursor update runs again
        // without the mouse moving.
        addChildToEventType(new UpdatePsychicControlModeCursorQuestion(), MouseMoveEvent.class, KeyDownEvent.class, KeyUpEvent.class);
        addDefault();

        addChildToEventType(new PsychicControlTargetQuestion(), MouseDownEvent.class);

        addFlowQuestions();
    }

    @Override
    public void activate(GameEventNode previousNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity executor = Queries.simulation.getCurrentUnit();

        scene.gameUI.addEntityReticle(executor, HighlightTileType.UnitReticle);

        //show each target highlight and the range of the skill
        //todo: highlight per target hitchance if possible

        Array<Entity> targets = Queries.entities.getPsychicControllableTargets(executor);
        for (Entity e : targets) {
            scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, e);
        }

        // The range comes from the skill's first effect amount in MiscSkillBalancing, so changing
        // that balancing value changes the highlighted area.
        scene.gameUI.addGenericRangeHighlight(executor, PulpHero.miscSkillBalancing.getEffectAmountOneForSkill
                (MiscSkillBalancing.SkillType.PsychicControl), true);

    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        //todo: do a drop weapon if the next node is not for psychi control
        if(nextNode != GameEventNodes.inAction) {
            Entity executor = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(executor));
        }

        // The attack reticles are cleared in addition to the unit reticle placed on activation,
        // along with both tile layers, highlights, tooltip and hit chances.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
        scene.gameUI.hideTooltip();
        scene.gameUI.clearEntityHitchances();
    }

}
