/*
 * Couples a game scene, an exploration scene, or both, with a graphics scene selected by
 * graphicsSceneType. update advances each present logic scene and its view, then pushes those
 * views into the graphics scene before updating it. render draws only the logic scenes. The
 * getters prefer the game scene over the exploration scene when both are set.
 */
package com.alrovel.pulp.game;

import com.badlogic.gdx.function.Consumer;
import com.alrovel.pulp.game.scene.AbstractScene;
import com.alrovel.pulp.game.scene.ExplorationScene;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.game.scene.GameSceneView;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsSceneView;
import com.alrovel.pulp.graphics.GraphicsScenes;

/**
 * Stores all relevant information about the current scene.
 */
public class PulpHeroSceneContext {

    /**
     * Fixed at construction. It decides which global graphics view getGraphicsSceneView returns.
     */
    public final PulpHeroSceneType sceneType;
    /**
     * Key into GraphicsScenes. No graphics scene may be registered for it, which update and
     * getGraphicsScene check with isSet first.
     */
    public final GraphicsScenes graphicsSceneType;

    /**
     * Either field or both may be null, and the methods below check each one before use.
     */
    public GameScene scene;
    public ExplorationScene explorationScene;

    /**
     * Package-private, so contexts are created only from within com.alrovel.pulp.game.
     */
    PulpHeroSceneContext(PulpHeroSceneType sceneType, GraphicsScenes graphicsSceneType) {
        this.sceneType = sceneType;
        this.graphicsSceneType = graphicsSceneType;
    }

    public void prepare(double estimatedSimulationTime) {
    }

    public void simulate(double time, double timeDelta) {
        if (scene != null) {
        }

        if (explorationScene != null) {
        }
    }

    public void update(float timeDelta) {
        if (scene != null) {
            scene.update(timeDelta);
            scene.view.update();
        }

        if (explorationScene != null) {
            explorationScene.update(timeDelta);
            explorationScene.view.update();
        }

        // With no logic scene, the graphics scene is not updated.
        if (scene == null && explorationScene == null) {
            return;
        }

        if (GraphicsScenes.isSet(graphicsSceneType)) {
            // Views are pushed with false as the second argument, the game scene's view before the
            // exploration scene's, and only then is the graphics scene itself updated.
            GraphicsScenes.forScene(graphicsSceneType, graphicsScene -> {
                if (scene != null) {
                    graphicsScene.updateView(scene.view, false);
                }

                if (explorationScene != null) {
                    graphicsScene.updateView(explorationScene.view, false);
                }

                graphicsScene.update(timeDelta);
            });
        }
    }

    public void render(float interpolationAlpha) {
        if (scene != null) {
            scene.render(interpolationAlpha);
        }

        if (explorationScene != null) {
            explorationScene.render(interpolationAlpha);
        }
    }

    /**
     * Returns the game scene when both are set, and null when neither is.
     */
    public AbstractScene getScene() {
        return scene != null ? scene : explorationScene;
    }

    public GameSceneView getSceneView() {
        if (scene != null) {
            return scene.view;
        }

        if (explorationScene != null) {
            return explorationScene.view;
        }

        return null;
    }

    /**
     * Returns null when no graphics scene is registered for this type.
     */
    public GraphicsScene getGraphicsScene() {
        if (!GraphicsScenes.isSet(graphicsSceneType)) {
            return null;
        }
        return GraphicsScenes.get(graphicsSceneType);
    }

    /**
     * Passes the consumer straight to GraphicsScenes.forScene.
     */
    public void forGraphicsScene(Consumer<GraphicsScene> consumer) {
        GraphicsScenes.forScene(graphicsSceneType, consumer);
    }

    public GraphicsSceneView getGraphicsSceneView() {
        // Event scenes use Graphics.eventSceneView, and every other scene type uses
        // Graphics.sceneView.
        return sceneType != PulpHeroSceneType.Event ? Graphics.sceneView : Graphics.eventSceneView;
    }
}
