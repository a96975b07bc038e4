/*
 * Base for game scenes that ties a GameSceneView to camera bounds, panning, scroll areas and a
 * cloud effect. The constructor gives the view a supplier that calls the subclass's
 * updateCameraBounds on each request and returns the shared rectangle, then creates the cloud
 * effect. prepareScene must run before update or any resize, because it creates the panner and
 * scroll areas that both of them use. Language changes are forwarded to the subclass's
 * onChangeLanguage.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.game.adapter.events.GameWindowResizeEvent;
import com.alrovel.game.event.Observer;
import com.alrovel.game.i18n.ChangeLanguageEvent;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.effects.CloudEffect;
import com.alrovel.pulp.gameplay.effects.CloudEffectData;
import com.alrovel.pulp.gameplay.utils.CameraPanner;
import com.alrovel.pulp.gameplay.utils.CameraScrollBars;
import com.alrovel.pulp.graphics.GraphicsScene;

/**
 * Common class for game scenes. {@link #prepareScene()} subscribes to window resize and language change
 * events and sets up camera panning; {@link #disposeScene()} removes the subscriptions.
 */
public abstract class AbstractScene {

    public final GameSceneView view;

    public CameraPanner panner;
    public CameraScrollBars scrollAreas;

    /**
     * One rectangle is returned to the view on every request after updateCameraBounds runs; it is
     * never replaced, only refilled.
     */
    final IntRectangle cameraBounds = new IntRectangle();
    public final IntVector2 graphicsOffset = new IntVector2();
    public final IntVector2 graphicsTileOffset = new IntVector2();

    AbstractScene(GameSceneView view,
                           GraphicsScene graphicsScene,
                           boolean alwaysUseCloudEffect,
                           CloudEffectData cloudEffectData) {
        this.view = view;
        this.view.setCameraBounds(() -> {
            updateCameraBounds();
            return cameraBounds;
        });

        setupCloudEffect(graphicsScene, alwaysUseCloudEffect, cloudEffectData);
    }

    void prepareScene() {
        PulpHero.events.subscribe(onWindowResizeEvent, GameWindowResizeEvent.class);
        PulpHero.events.subscribe(changeLanguageObserver, ChangeLanguageEvent.class);
        this.panner = new CameraPanner(view);
        this.scrollAreas = new CameraScrollBars(panner);
    }

    void disposeScene() {
        PulpHero.events.unsubscribe(onWindowResizeEvent, GameWindowResizeEvent.class);
        PulpHero.events.unsubscribe(changeLanguageObserver, ChangeLanguageEvent.class);
    }

    /**
     * Pans first, so the view then clamps the camera against the position the panner just set.
     */
    public void update(float timeDelta) {
        panner.update(timeDelta);
        view.ensureCameraBoundaries();
    }

    abstract void updateCameraBounds();
    abstract void updateTilePositions();
    abstract void onChangeLanguage();

    /**
     * Events with zero or negative width or height are ignored, so the scroll areas are never
     * sized for an empty window.
     */
    private final Observer<GameWindowResizeEvent> onWindowResizeEvent = event -> {
        if (event.width > 0 && event.height > 0) {
            resize(event.width, event.height);
        }
    };
    private final Observer<ChangeLanguageEvent> changeLanguageObserver = event -> onChangeLanguage();

    private void resize(int screenWidth, int screenHeight) {
        this.scrollAreas.onResize(screenWidth, screenHeight);
    }

    // Cloud effect
    private CloudEffect cloudEffect;
    private void setupCloudEffect(GraphicsScene scene, boolean isAlwaysPlaying, CloudEffectData cloudData) {
        cloudEffect = new CloudEffect(scene, isAlwaysPlaying, cloudData);
    }
    /**
     * Both cloud methods use the effect created in the constructor, so they do not depend on
     * prepareScene.
     */
    void resetCloudEffect(CloudEffectData cloudData) {
        cloudEffect.reset(cloudData);
    }
    void updateCloudEffect(float timeDelta) {
        cloudEffect.update(timeDelta);
    }
}
