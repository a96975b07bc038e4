/*
 * Routes keyboard, mouse and touch input for a scene. Every handler first offers the event to the
 * camera-pan superclass, and stops there if the superclass consumes it. Otherwise the handler
 * copies the event into the shared GameStatics input state, then maps keys through Controls to
 * camera panning, menus, the editor toggle and development-only audio and time shortcuts. Camera
 * scroll keys start panning on key down and stop it on key up, but only once neither key of that
 * axis is still held. Holding T, or pressing shift+T, fills a backlog of exploration minutes that
 * update() drains into the active ExplorationTime.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.ui.GameInputCameraPanListener;
import com.alrovel.game.ui.GameInputState;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.audio.MusicTrackData;
import com.alrovel.pulp.audio.MusicTracks;
import com.alrovel.pulp.audio.ReverbTypeConfigurations;
import com.alrovel.pulp.audio.SoundEffectLibrary;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.scene.events.ReturnToMenuEvent;
import com.alrovel.pulp.game.scene.events.ToggleEditorEvent;
import com.alrovel.pulp.game.screens.LevelScreenTarget;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.AbstractGameUI;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.events.PixelScaleEvent;
import com.alrovel.pulp.utils.PathResolver;

/**
 * T is the concrete scene; its panner and tile positions are what these handlers drive.
 */
abstract class AbstractSceneInputListener<T extends AbstractScene> extends GameInputCameraPanListener {
    
    protected final T scene;
    protected final GameInputState state;
    
    AbstractSceneInputListener(T scene) {
        super(false);
        this.scene = scene;
        // The state object comes from a static field, so every listener instance feeds the same
        // input state.
        this.state = GameStatics.input;
    }

    @Override
    public boolean onCaptureKeyDown(int keycode) {
        // F4 toggles game UI rendering only in development mode and is consumed at capture time.
        // All other keys return false and go on to the normal handlers.
        if (PulpHero.isInDevelopmentMode()) {
            if (keycode == Input.Keys.F4) {
                Graphics.renderer.toggleRenderGameUIEnabled();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keycode) {
        // When the superclass consumes the key, the shared state never records the key down.
        if (super.onKeyDown(keycode)) return true;

        state.onKeyDown(keycode);

        Controls.Action action = Controls.translateKeyToAction(keycode);
        // Panning needs camera input to be enabled. The ShowFPSCounter switch below runs whether
        // or not this flag is set.
        if (cameraUserInputEnabled) {
            switch (action) {
                case CameraScrollLeft:
                    scene.panner.panLeft(1.0f, false);
                    break;
                case CameraScrollRight:
                    scene.panner.panRight(1.0f, false);
                    break;
                case CameraScrollUp:
                    scene.panner.panUp(1.0f, false);
                    break;
                case CameraScrollDown:
                    scene.panner.panDown(1.0f, false);
                    break;
                case CameraFreeLook:
                    // Mouse panning stays allowed only while the free-look key is held; onKeyUp
                    // turns it off again.
                    allowMousePan = true;
                    break;
            }
        }

        switch (action) {
            case ShowFPSCounter:
                // In editor mode the key is still consumed, but the counter does not toggle.
                if (!PulpHero.isInEditorMode) {
                    AbstractGameUI.SHOW_FPS_COUNTER = !AbstractGameUI.SHOW_FPS_COUNTER;
                }
                return true;
        }

        // These shortcuts check only the left shift key, and only at the moment the other key goes
        // down.
        if (PulpHero.isInDevelopmentMode() && Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
            switch (keycode) {
                case Input.Keys.DPAD_UP: {
                    PulpHero.musicManager.playAmbientTrack(
                            "Zoo", MusicTrackData.DaytimeCategory.Day);
                    return true;
                }
                case Input.Keys.DPAD_DOWN: {
                    PulpHero.musicManager.playAmbientTrack(
                            "Zoo", MusicTrackData.DaytimeCategory.Night);
                    return true;
                }
                case Input.Keys.DPAD_RIGHT: {
                    if (PulpHero.context.sceneType == PulpHeroSceneType.Encounter) {
                        PulpHero.musicManager.playRandomBattleTrack();
                    } else {
                        PulpHero.musicManager.playRandomMapTrack();
                    }
                    return true;
                }
                case Input.Keys.DPAD_LEFT: {
                    if (PulpHero.context.sceneType == PulpHeroSceneType.Encounter) {
                        PulpHero.musicManager.rewindBattleTrack();
                    } else {
                        PulpHero.musicManager.rewindMapTrack();
                    }
                    return true;
                }
                case Input.Keys.M: {
                    // The volume flips to 1 - v, so 1 becomes 0, 0 becomes 1, and 0.3 becomes 0.7.
                    PulpHero.audio.setMasterStreamVolume(1 - PulpHero.audio.getMasterStreamVolume());
                    return true;
                }
                case Input.Keys.R: {
                    // The music manager's init runs after the new track list has been assigned.
                    // The reverb configuration for the manager's current environment is applied to
                    // the audio only after the reverbs have been re-read.
                    PulpHero.sounds = SoundEffectLibrary.loadAll(PathResolver.resolveAssetFile("config/sfx/"));
                    PulpHero.musicTracks = MusicTracks.readJson(PathResolver.resolveAssetFile("config/music/music.json"));
                    PulpHero.musicManager.init();
                    PulpHero.reverbs = ReverbTypeConfigurations.readJson(PathResolver.resolveAssetFile("config/reverb/reverb.json"));
                    PulpHero.reverbs.getConfiguration(PulpHero.musicManager.getCurrentEnvironment()).makeCurrent(PulpHero.audio);
                    PulpHero.log.info("Reloaded sfx/music/reverb configurations.");
                    return true;
                }
            }
        }

        // holding T fast-forwards the exploration time, shift+T adds one hour at once

        if (PulpHero.isInDevelopmentMode() && keycode == Input.Keys.T) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                // Adds 60 to the backlog. update() spends it at max(floor(dt*60), 1) per frame, so
                // at 60 fps (dt 0.016, scaled 0.96) it drains one unit per frame over about 60
                // frames.
                accumElapseTime += ACCUM_ELAPSE_MINUTES_PER_SECOND;
            } else {
                // The flag stays set until T is released in onKeyUp, and update() accumulates time
                // while it is set.
                accumElapseTimeActive = true;
            }
            return true;
        }

        // Returning false for unhandled keys lets other listeners see them.
        return false;
    }

    @Override
    public boolean onKeyUp(int keycode) {
        if (super.onKeyUp(keycode)) return true;

        // As in onKeyDown, the shared state only learns of releases that the superclass did not
        // consume.
        state.onKeyUp(keycode);

        Controls.Action action = Controls.translateKeyToAction(keycode);
        switch (action) {
            case CameraScrollDown:
            case CameraScrollUp:
                // The vertical scroll is cleared only when both vertical keys are up, so releasing
                // Up while Down is held keeps panning. This clearing does not depend on
                // cameraUserInputEnabled.
                if (!Controls.isKeyPressedForAction(Controls.Action.CameraScrollDown) &&
                        !Controls.isKeyPressedForAction(Controls.Action.CameraScrollUp)) {
                    scene.panner.clearScroll(false, true);
                }
                break;
            case CameraScrollLeft:
            case CameraScrollRight:
                if (!Controls.isKeyPressedForAction(Controls.Action.CameraScrollLeft) &&
                        !Controls.isKeyPressedForAction(Controls.Action.CameraScrollRight)) {
                    scene.panner.clearScroll(true, false);
                }
                break;
            case CameraFreeLook:
                allowMousePan = false;
                break;
            case ShowOptionsMenu:
                // The main menu opens only when no menu is already active. The key is consumed in
                // every scene type, even ones that show nothing.
                if (PulpHero.context.sceneType == PulpHeroSceneType.Exploration) {
                    if (!PulpHero.context.explorationScene.explorationUI.isAnyMenuActive()) {
                        PulpHero.context.explorationScene.explorationUI.showMainMenu();
                    }
                } else if (PulpHero.context.sceneType == PulpHeroSceneType.Encounter) {
                    // This cast relies on the encounter scene's gameUI being an EncounterUI. The
                    // tooltip is hidden only after the menu is shown.
                    if (!((EncounterUI)PulpHero.context.scene.gameUI).isAnyMenuActive()) {
                        ((EncounterUI)PulpHero.context.scene.gameUI).showMainMenu();
                        PulpHero.context.scene.gameUI.hideTooltip();
                    }
                }
                return true;
        }

        switch (keycode) {
            case Input.Keys.T:
                // Releasing T stops only the held-key accumulation. Backlog already added with
                // shift+T is still drained.
                accumElapseTimeActive = false;
                return true;

            case Input.Keys.F2:
                // The editor switch is signalled as a deferred event. F2 is consumed even in
                // release builds, where it does nothing.
                if (!PulpHeroVersion.RELEASE) {
                    PulpHero.log.info("event: switch to editor");
                    PulpHero.events.signal(e -> {
                        e.switchToEditor = true;
                    }, ToggleEditorEvent.class, EventHandler.SignalMode.DEFERRED);
                }
                return true;

            case Input.Keys.F5:
                // F5 is consumed only in rezzedDemoMode. Otherwise it breaks out of the switch and
                // returns false.
                if(PulpHero.rezzedDemoMode) {
                    PulpHero.events.signal(e -> {
                        e.target = LevelScreenTarget.ReturnToMainMenu;
                    }, ReturnToMenuEvent.class, EventHandler.SignalMode.DEFERRED);
                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public boolean onKeyTyped(char c) {
        if (super.onKeyTyped(c)) return true;

        state.onKeyTyped(c);

        // Every typed character is consumed, including ones the state ignores.
        return true;
    }

    @Override
    public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
        if (super.onTouchDown(screenX, screenY, pointer, button)) return true;

        state.onTouchDown(screenX, screenY, pointer, button);

        // Tile positions are refreshed after the touch is recorded in the state.
        scene.updateTilePositions();

        return true;
    }

    @Override
    public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        if (super.onTouchUp(screenX, screenY, pointer, button)) return true;

        state.onTouchUp(screenX, screenY, pointer, button);

        return true;
    }

    @Override
    public boolean onTouchDragged(int screenX, int screenY, int pointer) {
        if (super.onTouchDragged(screenX, screenY, pointer)) return true;

        scene.updateTilePositions();

        return true;
    }

    @Override
    public boolean onMouseMoved(int screenX, int screenY) {
        if (super.onMouseMoved(screenX, screenY)) return true;

        scene.updateTilePositions();

        // Unlike the touch handlers, mouse moves return false, so other listeners still receive
        // them after the tile positions update.
        return false;
    }

    @Override
    public void setCameraUserInputEnabled(boolean enabled) {
        super.setCameraUserInputEnabled(enabled);
        if (!enabled) {
            // Disabling camera input clears both axes, so a scroll key held at that moment does
            // not keep panning.
            scene.panner.clearScroll(true, true);
        }
    }

    @Override
    public void onCameraPan(int dx, int dy) {
        if (cameraUserInputEnabled) {
            scene.panner.moveBy(dx, dy);
        }
    }

    @Override
    public void onCameraZoom(int amount) {
        if (cameraUserInputEnabled) {
            // Zoom has no effect outside development mode. There it becomes a deferred
            // PixelScaleEvent carrying the raw zoom amount.
            if (PulpHero.isInDevelopmentMode()) {
                PulpHero.events.signal(e -> {
                    e.amount = amount;
                }, PixelScaleEvent.class, EventHandler.SignalMode.DEFERRED);
            }
        }
    }

    /**
     * The backlog of scaled time waiting to be applied to the exploration clock. It is filled by
     * held T or by shift+T and reduced by whole units in update().
     */
    private float accumElapseTime = 0.0f;
    private boolean accumElapseTimeActive = false;
    private static final float ACCUM_ELAPSE_MINUTES_PER_SECOND = 60.0f;

    @Override
    public void update(float dt) {
        // Converts real seconds into clock units at 60 per second, so a 0.5 s frame becomes 30.
        dt *= ACCUM_ELAPSE_MINUTES_PER_SECOND;

        if (accumElapseTimeActive) {
            accumElapseTime += dt;
        }

        // Time advances only once at least one whole unit is pending. A fractional backlog waits
        // for later frames.
        if (accumElapseTime >= 1.0f) {
            // The step size comes from this frame's scaled dt, not from the backlog, and is never
            // below 1. With dt 0.016 the step is 1; with dt 0.05 (scaled 3.0) the step is 3.
            int elapse = Math.max(MathUtils.floor(dt), 1);

            // determine which time component will be elapsed
            if (PulpHero.context.sceneType != PulpHeroSceneType.Encounter) {
                ExplorationTime time = Queries.getExplorationSimulation().time;
                time.elapse(elapse, false);
                time.blendForActiveScene();
                if (GraphicsScenes.isSet(GraphicsScenes.Event)) {
                    time.blendForEventScene(GraphicsScenes.get(GraphicsScenes.Event));
                    GraphicsScenes.Default.ignoreSkipRender(1);
                }
            } else {
                // During an encounter the clock kept in PulpHero.currentExplorationTime advances
                // instead, with no event-scene blending.
                ExplorationTime time = PulpHero.currentExplorationTime;
                time.elapse(elapse, false);
                time.blendForActiveScene();
            }

            // Only the elapsed amount is subtracted, so any fraction carries into later frames.
            accumElapseTime -= (float)elapse;
        }
    }

}
