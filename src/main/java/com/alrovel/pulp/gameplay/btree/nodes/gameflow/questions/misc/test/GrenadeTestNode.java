/*
 * A game mode node for testing grenades. It routes each event type to its own child: a mouse move
 * turns the unit toward the cursor, an update throws a grenade at a fixed interval, and a key
 * switches to the weapon test mode. A mouse press exits the mode, and end turn goes to the next
 * turn. activate puts a reticle on the current unit. deactivate removes it and resets the cursor
 * text and the highlights.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.test;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.events.UpdateEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class GrenadeTestNode extends GameEventNode {

    /**
     * Each child is registered only for the listed event classes, so a child never sees events of
     * other types. For example, the grenade timer only receives UpdateEvent.
     */
    public GrenadeTestNode() {
        // In standby mode, update the test cursor:
        addChildToEventType(new UpdateWeaponTestCursorQuestion(), MouseMoveEvent.class);

        // In standby mode, throw grenades at a fixed interval:
        addChildToEventType(new GrenadeThrowIntervalAction(), UpdateEvent.class);

        // In standby mode, switch to the other mode:
        addChildToEventType(new SwitchTestModesQuestion(), KeyDownEvent.class);

        // In standby mode, exit this mode:
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);

        // In standby mode for debugging, the end turn key or button should immediately go to next turn
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        // This is the UnitReticle that deactivate removes with clearEntityReticles, so the two
        // calls must use the same HighlightTileType.
        scene.gameUI.addEntityReticle(currentUnit, HighlightTileType.UnitReticle);
    }

    @Override
    public void deactivate(GameEventNode next) {
        // The mouse text is cleared before anything else, so it does not carry over into the next
        // mode.
        GameData.mouseText = null;
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // The idle animation is skipped when the next node is GameEventNodes.inAction, so the
        // command queued for that mode is not followed by an idle animation. Any other next node
        // gets the current unit set back to idle.
        if (next != GameEventNodes.inAction) {
            Entity currentUnit = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(currentUnit));
        }
        // Highlight layers 1 and 0 are cleared, along with entity highlights and the context
        // window, so the next mode starts with an empty overlay.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearContextWindow();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
    }

}
