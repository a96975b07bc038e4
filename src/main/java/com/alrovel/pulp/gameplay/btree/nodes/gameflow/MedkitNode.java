/*
 * Defines the input mode used while the current unit is choosing a medkit target. The constructor
 * pairs child questions with the event classes they answer. Mouse moves update the medkit cursor.
 * Key and UI-button presses open other action modes or end the turn, and mouse presses go to
 * ExitThisModeQuestion, UseMedkitQuestion and SelectEntityAtMouseQuestion. activate draws the
 * reticle, the range ring and ally highlights for the current unit, and deactivate removes them
 * again, so the two must be changed together.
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
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.UseMedkitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateMedkitCursorQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class MedkitNode extends GameEventNode {

    public MedkitNode() {
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);
        addChildToEventType(new UpdateMedkitCursorQuestion(), MouseMoveEvent.class);
        // The three AttackModeQuestion children differ only in their two boolean arguments. The
        // key and UI-button children here are the same set NormalSelectedNode registers minus
        // ReloadWeaponQuestion, so those presses are answered the same way from medkit targeting.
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
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // UseMedkitQuestion and SelectEntityAtMouseQuestion share MouseDownEvent with
        // ExitThisModeQuestion. Allegiance 0 is fixed here, while the other nodes take it from
        // their constructor argument.
        addChildToEventType(new UseMedkitQuestion(), MouseDownEvent.class);
        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
    }

    @Override
    public void activate(GameEventNode previousNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity unit = Queries.simulation.getCurrentUnit();
        scene.gameUI.addEntityReticle(unit, HighlightTileType.UnitReticle);
        // The ally lookup and the range ring drawn below both use the medkit Range attribute plus
        // one. For example, a range of 3 gives radius 4 to each, so the allies looked up and the
        // ring drawn share one radius; change both together.
        Array<Entity> heals = Queries.entities.getAlliesInCircle(unit, unit.getMedkitAttribute(Medkit.MedkitAttribute.Range) + 1);

        // The acting unit is highlighted as an ally target too, separately from the heals list.
        scene.gameUI.addEntityHighlight(HighlightObjectsType.AllyTarget, unit);
        // Puts the unit into its standing idle animation through the simulation's command queue
        // while targeting. deactivate queues the regular idle animation back unless the next node
        // is inAction.
        Queries.getTacticalSimulation().enqueueCommand(new SyncAnimationCommand(unit, UnitAnimationName.StandIdle));
        scene.gameUI.addGenericRangeHighlight(unit, unit.getMedkitAttribute(Medkit.MedkitAttribute.Range) + 1, false);

        for (Entity e : heals) {
            // Dead allies returned by the circle query get no highlight.
            if (e.state == Entity.EntityState.Dead) continue;
            scene.gameUI.addEntityHighlight(HighlightObjectsType.AllyTarget, e);
        }
    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // When the next node is inAction, no idle command is queued, and the unit's animation is
        // left to whatever runs in that node.
        if (nextNode != GameEventNodes.inAction) {
            Entity unit = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(unit));
        }

        // Clearing both tile layers removes the range ring whichever layer it went to. The
        // entity-highlight and reticle clears that follow undo the matching add calls in activate.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.hideTooltip();
    }
}
