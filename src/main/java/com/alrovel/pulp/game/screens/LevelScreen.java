/*
 * Runs a built scene as the active screen. enter wraps the listener in a GameInputProcessor and
 * installs it as the libGDX input processor. It then starts the encounter simulation when
 * hasGameplay is set, and the exploration simulation when one exists, before subscribing three
 * event observers; leave undoes these steps in reverse. The observers turn editor-toggle and
 * level-change events into a 0.75 fade to a LevelExitScreen with the matching target, and turn
 * camera configuration events into listener settings. render uses the processor created in enter,
 * so enter must run first.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.event.Observer;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.game.ui.GameInputListener;
import com.alrovel.game.ui.GameInputProcessor;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.game.scene.events.ToggleEditorEvent;
import com.alrovel.pulp.game.screens.events.LevelScreenConfigurationEvent;

public class LevelScreen<I extends GameInputListener> extends AbstractLevelScreen {

    protected I inputListener;
    protected GameInputProcessor inputProcessor;

    private final boolean hasGameplay;

    // Voxel View Events
    private Observer<ToggleEditorEvent> switchToEditorObserver = event -> {
        LevelScreenTarget target;
        if (event.switchToEditor && !PulpHeroVersion.RELEASE) {
            target = LevelScreenTarget.SwitchGameToEditor;
        } else if (event.switchToExploration) {
            target = LevelScreenTarget.SwitchEditorToExploration;
        } else {
            target = LevelScreenTarget.SwitchEditorToGame;
        }

        adapter.fadeToScreen(new LevelExitScreen(target), 0.75f);
    };

    private Observer<ChangeLevelEvent> changeLevelObserver = event -> {
        LevelExitScreen screen;
        switch (event.type) {
            case EnterCombat: {
                // Combat entry is accepted only when the event's target state equals the current
                // progress state; otherwise a warning is logged and the screen stays.
                if(event.targetState != PulpHero.progress.getCurrentState()){
                    PulpHero.log.warn("blocked unexpected change event to: {}", event.targetState);
                    return;
                }
                screen = new LevelExitScreen(LevelScreenTarget.EnterCombat);
            }
            break;
            case ReturnFromCombat:
                screen = new LevelExitScreen(LevelScreenTarget.ReturnFromCombat);
                break;
            case TeamDiedInCombat:
                screen = new LevelExitScreen(LevelScreenTarget.TeamDiedInCombat);
                break;
            case ChangeMap:
                screen = new LevelExitScreen(LevelScreenTarget.ChangeMap);
                break;
            default:
                // Any other event type is rejected with an exception rather than ignored.
                throw new GdxRuntimeException("Invalid type");
        }
        adapter.fadeToScreen(screen, 0.75f);
    };

    private final Observer<LevelScreenConfigurationEvent> configObserver = ev -> {
        if (ev.type == LevelScreenConfigurationEvent.Type.CameraUserInput) {
            // Only camera user input is handled; other configuration types are ignored.
            inputListener.setCameraUserInputEnabled(ev.enabled);
        }
    };

    public LevelScreen(PulpHeroSceneType sceneType, I inputListener, boolean hasGameplay, boolean enableEditorUI) {
        super(sceneType, enableEditorUI);
        this.inputListener = inputListener;
        this.hasGameplay = hasGameplay;
    }

    public void enter(GameScreen previous) {
        super.enter(previous);
        // A new processor is created on each enter and shared by both simulations and their UIs.
        inputProcessor = new GameInputProcessor(inputListener);
        Gdx.input.setInputProcessor(inputProcessor);

        PulpHeroSceneType.forType(sceneType , (context) -> {
            // The encounter simulation needs both the gameplay flag and a scene, while an
            // exploration scene is started whenever one is present.
            if (hasGameplay && context.scene != null) {
                context.scene.startSimulation(inputProcessor);
                context.scene.gameUI.prepareGameUI(inputProcessor, context.scene.simulation.inputEventCollector);
            }

            if (context.explorationScene != null) {
                context.explorationScene.startSimulation(inputProcessor);
                context.explorationScene.explorationUI.setupGameUI(inputProcessor, context.explorationScene.simulation.inputEventCollector);
            }
        });

        // Subscribed only after the simulations and UIs are set up.
        PulpHero.events.subscribe(switchToEditorObserver, ToggleEditorEvent.class);
        PulpHero.events.subscribe(changeLevelObserver, ChangeLevelEvent.class);
        PulpHero.events.subscribe(configObserver, LevelScreenConfigurationEvent.class);
    }

    public void leave(GameScreen next) {
        // Observers are removed before the simulations stop, so events raised during teardown no
        // longer reach them.
        PulpHero.events.unsubscribe(configObserver, LevelScreenConfigurationEvent.class);
        PulpHero.events.unsubscribe(changeLevelObserver, ChangeLevelEvent.class);
        PulpHero.events.unsubscribe(switchToEditorObserver, ToggleEditorEvent.class);

        // Pending timed sounds are dropped so none carry over to the next screen.
        PulpHero.timedSounds.clear();

        PulpHeroSceneType.forType(sceneType , context -> {
            if (hasGameplay && context.scene != null) {
                context.scene.stopSimulation(inputProcessor);
                context.scene.disposeSimulation();
            }
            if (context.explorationScene != null) {
                context.explorationScene.stopSimulation(inputProcessor);
                context.explorationScene.disposeSimulation();
            }
        });

        // Input is detached only after the simulations have been stopped with the same processor.
        Gdx.input.setInputProcessor(null);
        super.leave(next);
    }

    public void update() {
        // Timed sounds are advanced by the accumulated update time before the base update runs.
        PulpHero.timedSounds.update(accumulatedUpdateTime);
        super.update();
    }

    public void render(float alpha) {
        super.render(alpha, false);
        // Input is updated once per rendered frame, with the real frame delta, after rendering.
        inputProcessor.update(Gdx.graphics.getDeltaTime());
    }

}
