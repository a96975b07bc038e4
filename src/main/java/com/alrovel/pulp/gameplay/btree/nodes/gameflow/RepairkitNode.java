/*
 * Mode node for using the current unit's repair kit. The constructor registers its child questions
 * per event type. Mouse presses go to exit, use-repairkit and select-at-mouse questions. Mouse
 * moves go to the repair-kit cursor question. Key and UI button presses go to the other
 * action-mode questions and to next turn. activate marks the current unit with a reticle, draws a
 * range ring and highlights living allies inside it, and queues a stand-idle animation; deactivate
 * removes all of that and queues the unit's idle animation unless the next node is
 * GameEventNodes.inAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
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
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.UseRepairkitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateRepairkitCursorQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Repairkit;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class RepairkitNode extends GameEventNode {

    /**
     * Three children share MouseDownEvent: ExitThisModeQuestion first, then UseRepairkitQuestion,
     * then SelectEntityAtMouseQuestion(0), registered in that order on this node.
     */
    public RepairkitNode() {
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);

        addChildToEventType(new UpdateRepairkitCursorQuestion(), MouseMoveEvent.class);

        // The three AttackModeQuestion children differ only in their two boolean flags. Like every
        // mode question below, each one is registered for both KeyDownEvent and UIButtonDownEvent,
        // so it receives keyboard presses and UI button presses alike.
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
        // RepairkitModeQuestion is registered even while this node is active, so the repair-kit
        // mode input still reaches a handler while already in this mode.
        addChildToEventType(new RepairkitModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new SprintModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new HunkerDownQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new LowProfileQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // NextTurnQuestion takes both key and UI button presses, the same as the mode questions.
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        addChildToEventType(new UseRepairkitQuestion(), MouseDownEvent.class);

        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
    }

    @Override
    public void activate(GameEventNode previousNode) {
        // The scene and the current unit are looked up on every activation instead of being stored
        // in fields, so the highlights always follow whichever unit is current when the mode
        // opens.
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity unit = Queries.simulation.getCurrentUnit();
        scene.gameUI.addEntityReticle(unit, HighlightTileType.UnitReticle);

        // The ally search radius is the kit's Range attribute plus one, and the range ring below
        // uses the same Range + 1. With Range 3, for example, both the ally circle and the ring
        // have radius 4, so the highlighted allies and the drawn ring agree.
        Array<Entity> allies = Queries.entities.getAlliesInCircle(unit,
                unit.getRepairkitAttribute(Repairkit.RepairkitAttribute.Range) + 1);

        // The acting unit itself gets the AllyTarget highlight, the same type the loop below gives
        // to each living ally.
        scene.gameUI.addEntityHighlight(HighlightObjectsType.AllyTarget, unit);

        scene.gameUI.addGenericRangeHighlight(unit,
                unit.getRepairkitAttribute(Repairkit.RepairkitAttribute.Range) + 1, false);

        // The stand-idle pose is queued as a command on the tactical simulation rather than set on
        // the unit directly.
        Queries.getTacticalSimulation().enqueueCommand(
                new SyncAnimationCommand(unit, UnitAnimationName.StandIdle));

        // Dead entities are filtered here instead of relying on getAlliesInCircle to leave them
        // out, so only living allies are highlighted.
        for (Entity ally : allies) {
            if (ally.state == Entity.EntityState.Dead)
                continue;

            scene.gameUI.addEntityHighlight(HighlightObjectsType.AllyTarget, ally);
        }

    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // When the next node is GameEventNodes.inAction, no idle command is queued, and the unit's
        // animation is left to whatever follows. Any other exit queues the idle command that
        // Queries.animations builds for the unit.
        if (nextNode != GameEventNodes.inAction) {
            Entity unit = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(unit));

        }

        // Tile layers 1 and 0, entity highlights and the UnitReticle are cleared here, undoing
        // what activate drew. The tooltip is hidden as well, though activate never shows one
        // itself.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.hideTooltip();
    }
}
