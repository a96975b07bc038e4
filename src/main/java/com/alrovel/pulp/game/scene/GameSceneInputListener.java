/*
 * Handles keyboard and mouse input for the game scene on top of AbstractSceneInputListener. Each
 * handler first offers the event to the superclass and returns early if that consumed it. In
 * development mode, key presses toggle scene debug flags and developer UI. Key releases handle F10
 * game progression and otherwise forward to GameSceneInputDebugOptions. Mouse moves feed the
 * scene's UI events and scroll areas only while camera input is enabled and no simulation action
 * is running. Every handler returns true, so events count as handled even when no case matched.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.events.GameProgressEvent;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUI;
import com.alrovel.pulp.gameplay.ui.scene.CombatStatsActor;
import com.alrovel.pulp.graphics.Graphics;

public class GameSceneInputListener extends AbstractSceneInputListener<GameScene> {
    public GameSceneInputListener(GameScene scene) {
        super(scene);
    }

    @Override
    public boolean onKeyDown(int keycode) {
        if (super.onKeyDown(keycode))
            return true;

        switch (keycode) {
            case Input.Keys.C: // hide/show collision debug
                if (PulpHero.isInDevelopmentMode()) {
                    // GameSceneDebug.render reads this flag every frame, so the change shows on
                    // the next frame.
                    scene.debug.showCollisionDebug = !scene.debug.showCollisionDebug;
                }
                break;
            case Input.Keys.H:
                if (PulpHero.isInDevelopmentMode()) {
                    scene.gameUI.showCombatStats(CombatStatsActor.CombatStatsType.Victory);
                }
                break;
            case Input.Keys.L: // activate Layout Helper Tool
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    if (Graphics.assets.layoutHelperTool.isActive())
                        Graphics.assets.layoutHelperTool.deactivate();
                    else
                        Graphics.assets.layoutHelperTool.activate(Graphics.assets.uiStage);
                }
                break;
            case Input.Keys.E:
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    PulpHero.context.scene.gameUI.showDebugPopupWindow(GameUI.DebugPopupWindowType.TrailerScenesAndScripts);
                }
                break;
            case Input.Keys.F3:
                if (PulpHero.isInDevelopmentMode()) {
                    // With Ctrl held, F3 toggles the balancing test UI; without it, F3 toggles the
                    // AI debug UI, whose flags decide whether GameSceneDebug draws reasoner and
                    // POI overlays.
                    if (UIUtils.ctrl())
                        scene.balancingTestUI.setVisible(!scene.balancingTestUI.isVisible());
                    else
                        scene.aiDebugUI.setVisible(!scene.aiDebugUI.isVisible());
                }
                break;
            case Input.Keys.F5:
                if (PulpHero.isInDevelopmentMode()) {
                    Queries.getTacticalSimulation().enqueueCommand(
                            new ChangeGameEventNodeCommand(Queries.getTacticalSimulation(),
                                    GameEventNodes.weaponTest));
                }
                break;
            case Input.Keys.F:
                if (PulpHero.isInDevelopmentMode()) {
                    scene.renderFogOfWar = !scene.renderFogOfWar; // if false, disable fog of war
                }
                break;
        }
        // Reports every key press as handled, including keys with no case and presses outside
        // development mode.
        return true;
    }

    @Override
    public boolean onKeyUp(int keycode) {
        if (super.onKeyUp(keycode))
            return true;

        switch (keycode) {
            case Input.Keys.F10: // progress game
                if (PulpHero.isInDevelopmentMode()) {
                    PulpHero.log.info("event: progress game (Cheater!)");
                    // In DEFERRED mode the lambda fills in the event when it is dispatched later.
                    // Each press draws two longs from scene.random, so the scene's random sequence
                    // advances by two.
                    PulpHero.events.signal(event -> {
                        event.currentState = PulpHero.progress.getCurrentState();
                        event.type = ChangeLevelEvent.Type.ReturnFromCombat;
                        event.seed = new long[]{scene.random.nextLong(), scene.random.nextLong()};
                    }, GameProgressEvent.class, EventHandler.SignalMode.DEFERRED);
                    break;
                }
                // outside development mode, falls through to the debug options
            default:
                // Outside development mode the debug options ignore every key too, so an F10
                // release then has no effect.
                GameSceneInputDebugOptions.onKeyUp(keycode);
                break;
        }
        return true;
    }

    @Override
    public boolean onMouseMoved(int screenX, int screenY) {
        if (super.onMouseMoved(screenX, screenY))
            return true;

        // UI events get the scene's last recorded pointer position, while the scroll areas get the
        // raw screen coordinates of this event.
        if (cameraUserInputEnabled && !Queries.getTacticalSimulation().isActionBeingExecuted()) {
            scene.gameUIEvents.onMouseMoved(scene.lastPointerX, scene.lastPointerY);
            scene.scrollAreas.checkScrollAreas(screenX, screenY);
        }
        return true;
    }
}
