/*
 * Runs the first-aid targeting step of a unit's turn as an event node. Mouse moves update the
 * first-aid cursor, mouse clicks pick the target, and the shared attack, item, misc, movement and
 * flow questions are registered between them. On activation it marks the current unit, shows a
 * two-tile range, and highlights every living ally in that circle plus the unit itself. On
 * deactivation it removes those markers and returns the unit to idle unless the next node is
 * inAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.FirstAidTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateFirstAidCursorQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class FirstAidNode extends GameEventNode
{
    /*==================================================
      =                INITIALIZATION                  =
      ================================================== */
    public FirstAidNode()
    {
        addChildToEventType(new UpdateFirstAidCursorQuestion(), MouseMoveEvent.class);
        addAttackQuestions();
        addItemQuestions();
        addMiscQuestions();
        addMovementQuestions();
        addFlowQuestions();
        addChildToEventType(new FirstAidTargetQuestion(), MouseDownEvent.class);
    }
    /*==================================================
      =                   FRAMEWORK                    =
      ================================================== */
    @Override
    public void activate(GameEventNode previous)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity current = Queries.simulation.getCurrentUnit();

        scene.gameUI.addEntityReticle(current, HighlightTileType.UnitReticle);
        // The radius of 2 matches the range drawn below; the current unit is appended so it can
        // also be a first-aid target.
        Array<Entity> targets = Queries.entities.getAlliesInCircle(current, 2);
        targets.add(current);
        scene.gameUI.addEntityHighlight(HighlightObjectsType.AllyTarget, current);
        // The unit stands idle while the player picks a target.
        Queries.getTacticalSimulation().enqueueCommand(new SyncAnimationCommand(current, UnitAnimationName.StandIdle));
        // Fixed first aid range of two tiles
        scene.gameUI.addGenericRangeHighlight(current, 2, false);

        for(Entity e : targets)
        {
            // Dead units stay in the list but get no highlight, so they are not shown as targets.
            if(e.state == Entity.EntityState.Dead) continue;
            scene.gameUI.addEntityHighlight(HighlightObjectsType.AllyTarget, e);
        }

    }

    @Override
    public void deactivate(GameEventNode next)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // When going into inAction, the animation is left alone; any other next node gets the
        // unit's idle animation instead.
        if(next != GameEventNodes.inAction)
        {
            Entity curEntity = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(curEntity));
        }
        // Clears both tile layers, reticles, tooltip and hit chances so no first-aid markers
        // remain for the next node.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.hideTooltip();
        scene.gameUI.clearEntityHitchances();
    }
}
