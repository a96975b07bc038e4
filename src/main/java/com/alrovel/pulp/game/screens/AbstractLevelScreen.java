/*
 * Runs a game level: it routes exit requests from the global event bus into a staged exit, drives
 * per-frame work for every scene type, and draws the preview, event and default scenes. `enter`
 * subscribes three observers and `leave` unsubscribes them, so the two must stay paired. Each
 * observer stores an exit action and moves `status` from 0 to 1. `update` then moves 1 to 2 once
 * `isAllowedToExitScreen` passes, runs the stored action and moves to 3. While `status` is 0, each
 * update polls deferred asset loading instead.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.profiler.Sample;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.event.Observer;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.game.screens.GameScreenImpl;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.scene.AbstractScene;
import com.alrovel.pulp.game.scene.events.DebugChangeLevelEvent;
import com.alrovel.pulp.game.scene.events.ExitGameEvent;
import com.alrovel.pulp.game.scene.events.ReturnToMenuEvent;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.resources.Cursors;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

class AbstractLevelScreen extends GameScreenImpl
{
    /* package */ final PulpHeroSceneType sceneType;
    /**
     * Exit state: 0 running, 1 exit requested, 2 exit allowed, 3 exit action done. Each
     * compareAndSet only advances from the expected value, so a second event never resets
     * progress. It still replaces `onExitEvent`, so the last action stored before state 2 is the
     * one that runs.
     */
    private final AtomicInteger status = new AtomicInteger(0);
    /**
     * Starts as a no-op so `get().run()` never sees null.
     */
    private final AtomicReference<Runnable> onExitEvent = new AtomicReference<>(() -> {});

    /**
     * Fades to a `LevelExitScreen` with the `ExitGame` target, using the same 0.75f fade argument
     * as the other observers.
     */
    private Observer<ExitGameEvent> exitGameObserver = event -> {
        onExitEvent.set(() -> adapter.fadeToScreen(new LevelExitScreen(LevelScreenTarget.ExitGame), 0.75f));
        status.compareAndSet(0, 1);
    };
    /**
     * Unlike the other exits, this one also fades out the battle, ambient and map tracks before
     * fading to the exit screen for the event's target.
     */
    private Observer<ReturnToMenuEvent> returnToMenuObserver = event -> {
        onExitEvent.set(() -> {
            PulpHero.musicManager.fadeOutBattleTrack();
            PulpHero.musicManager.fadeOutAmbientTrack();
            PulpHero.musicManager.fadeOutMapTrack();
            adapter.fadeToScreen(new LevelExitScreen(event.target), 0.75f);
        });
        status.compareAndSet(0, 1);
    };
    private Observer<DebugChangeLevelEvent> debugChangeLevelObserver = event -> {
        // Progress is invalidated as soon as the event arrives, not deferred into the exit action
        // like the screen change.
        PulpHero.progress.invalidateCurrentState();
        onExitEvent.set(() -> adapter.fadeToScreen(new LevelExitScreen(event.target, event.path), 0.75f));
        status.compareAndSet(0, 1);
    };

    AbstractLevelScreen(PulpHeroSceneType sceneType, boolean enableUIHooks)
    {
        this.sceneType = sceneType;
        this.ignoreScaleUI = false;
        // Sets state on the shared global renderer, so it outlives this screen.
        Graphics.renderer.setRenderEditorUIEnabled(enableUIHooks);
    }

    @Override public void enter(GameScreen oldScreen)
    {
        // Each subscription here has a matching unsubscribe in `leave`. Without it, these
        // observers would keep receiving events after the screen is gone.
        PulpHero.events.subscribe(exitGameObserver, ExitGameEvent.class);
        PulpHero.events.subscribe(returnToMenuObserver, ReturnToMenuEvent.class);
        PulpHero.events.subscribe(debugChangeLevelObserver, DebugChangeLevelEvent.class);
        Cursors.set(Cursors.ARROW);                     // reset to default standard cursor
        // Cursor clipping is skipped in editor mode. `windowMoved` repeats it, so the clip follows
        // the window.
        if (!PulpHero.isInEditorMode) {
            Graphics.utils.clipCursorToPrimaryWindow();        // restore clip cursor on the current window
        }

        sceneType.makeDefault();
    }

    @Override public void leave(GameScreen newScreen)
    {
        // Audio channels decay and UI stages are cleared before the observers are removed.
        PulpHero.audio.decayAllChannels();
        Graphics.assets.clearUIStages();

        PulpHero.events.unsubscribe(exitGameObserver, ExitGameEvent.class);
        PulpHero.events.unsubscribe(returnToMenuObserver, ReturnToMenuEvent.class);
        PulpHero.events.unsubscribe(debugChangeLevelObserver, DebugChangeLevelEvent.class);
    }

    @Override public void prepare(double time)
    {
        PulpHeroSceneType.forEachType(context -> context.prepare(time));
    }

    @Override public void simulate(double time, double delta)
    {
        PulpHeroSceneType.forEachType(context -> context.simulate(time, delta));
    }

    @Override public void update(float dtime, float udtime)
    {
        super.update(dtime, udtime);

        // Only one state step runs per update. A request made in one frame therefore runs its exit
        // action two updates later at the earliest.
        switch (status.get())
        {
            case 0: {
                // scene-type-agnostic resources loading
                repeatUntilElapsed(25, () -> !Graphics.assets.checkDeferredLoadAsync(PulpHero.executor, false, false));
            } break;

            case 1: {
                // Stays in state 1 for as many updates as it takes for the scene to allow the
                // exit.
                if (isAllowedToExitScreen()) {
                    status.compareAndSet(1, 2);
                }
            } break;

            case 2: {
                // Moving to 3 right after the run means the action runs once, since the default
                // branch does nothing.
                onExitEvent.get().run();
                status.compareAndSet(2, 3);
            } break;

            default: {
                // do nothing.
            } break;
        }

        // UI stages act on the frame delta every update, even while exiting.
        Graphics.renderer.consumeGameUIStage(stage -> stage.act(lastUpdateFrameDeltaTime));
        Graphics.renderer.consumeSceneUIStage(stage -> stage.act(lastUpdateFrameDeltaTime));

        // Simulation-driven updates run only when the simulation delta is positive.
        if (lastUpdateSimulationDeltaTime > 0) {
            EditorProxy.editor.updatePreviewFromMain(lastUpdateSimulationDeltaTime);
            PulpHeroSceneType.forEachType(context -> context.update(lastUpdateSimulationDeltaTime));
            Graphics.renderer.accumulateSlidesIdleTime(lastUpdateSimulationDeltaTime);
        }
    }

    /**
     * Subclasses can override this to add exit conditions. The default blocks the exit while the
     * voxel scene is still updating.
     */
    protected boolean isAllowedToExitScreen()
    {
        GraphicsScene scene = PulpHero.context.getGraphicsScene();
        return (!scene.isVoxelSceneUpdating());
    }

    @Override public void render(float runLag)
    {
        render(runLag, false);
    }

    /**
     * `waitForSceneData` reaches only the default scene's render. The public `render` always
     * passes false.
     */
    protected void render(float runLag, boolean waitForSceneData)
    {
        try (Sample profileRender = GameStatics.profiler.sampleCPU("Render", false)) {
            // Drawing order is fixed: asset check, desaturation, editor preview, event scene,
            // default scene, then each scene type's own render.
            Graphics.assets.checkDeferredLoadAsync(PulpHero.executor);
            Graphics.desaturateSceneStack.update();

            try (Sample profile = GameStatics.profiler.sampleCPU("Preview", false))
            {
                try (Sample openGL = Graphics.profiler.sampleOpenGL("RenderPreview")) {
                    EditorProxy.editor.renderPreviewFromMain(runLag);
                }
            }

            try (Sample profile = GameStatics.profiler.sampleCPU("Event", false))
            {
                try (Sample openGL = Graphics.profiler.sampleOpenGL("RenderEvent")) {
                    // A set event scene is rendered normally. Otherwise an empty pass is drawn
                    // only when the event scene asks for it.
                    if (GraphicsScenes.isSet(GraphicsScenes.Event)) {
                        GraphicsScenes.forScene(GraphicsScenes.Event, scene -> {
                            scene.render(runLag, Graphics.eventSceneView, false);
                            Graphics.renderer.render(scene, Graphics.eventSceneView, false, false, null, 1.0f);
                        });
                    }
                    else if (GraphicsScenes.Event.getRenderEmpty()) {
                        Graphics.renderer.renderEmpty(GraphicsScenes.Event, Graphics.eventSceneView, false, 0.0f);
                    }
                }
            }

            try (Sample profile = GameStatics.profiler.sampleCPU("Scene", false))
            {
                try (Sample openGL = Graphics.profiler.sampleOpenGL("RenderScene")) {
                    GraphicsScenes.forScene(GraphicsScenes.Default, scene -> {
                        try (Sample profileSceneUpdate = GameStatics.profiler.sampleCPU("Update", false)) {
                            scene.render(runLag, Graphics.sceneView, waitForSceneData);
                        }
                        try (Sample profileSceneRender = GameStatics.profiler.sampleCPU("Render", false)) {
                            // Unlike the event pass, the default scene gets the editor UI renderer
                            // and the screen's `fadeAlpha` instead of a null renderer and 1.0f.
                            Graphics.renderer.render(scene, Graphics.sceneView, true, true, EditorProxy.editor.getUIRenderer(), fadeAlpha);
                        }
                    });
                }
            }

            PulpHeroSceneType.forEachType(context -> context.render(runLag));
        }
    }

    @Override public void cursorEntered(boolean entered)
    {
        // Only this screen's scene type is affected, and scroll areas are enabled only while the
        // cursor is inside the window. Both a null scene and null scroll areas are tolerated.
        PulpHeroSceneType.forType(sceneType, context -> {
            AbstractScene scene = context.getScene();
            if (scene != null && scene.scrollAreas != null) {
                scene.scrollAreas.setScrollAreasEnabled(entered);
            }
        });

        if (entered) {
            // Re-applies the current cursor when the pointer comes back, since `enter` forced the
            // arrow.
            Cursors.set(Cursors.current);
        }
    }

    @Override public void windowMoved(int worldX, int worldY)
    {
        if (!PulpHero.isInEditorMode) {
            Graphics.utils.clipCursorToPrimaryWindow();
        }
    }

    @Override public void resizeViewport(int width, int height)
    {
        // Only the default scene's type receives `ignoreSkipRender(1)`. The new width and height
        // are not used.
        GraphicsScenes.forScene(GraphicsScenes.Default, scene -> scene.type.ignoreSkipRender(1));
    }

    @Override public boolean slowFpsOnFocusLost()
    {
        return true;
    }
}
