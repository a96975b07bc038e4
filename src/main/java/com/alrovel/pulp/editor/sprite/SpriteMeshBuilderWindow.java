/*
 * Editor window that loads a fixed scene file, builds it into the shared Event graphics scene and
 * draws that scene's render target every frame under the base window's own drawing. create
 * installs the scene in the Event slot, render reads it from that slot, and dispose empties the
 * slot again. Panning moves this window's own scene view, while zooming changes the pixel upscale
 * of the shared event scene view.
 */
package com.alrovel.pulp.editor.sprite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.alrovel.pulp.editor.EditorWindow;
import com.alrovel.pulp.editor.EditorWindowUI;
import com.alrovel.pulp.game.scene.GameSceneView;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneBuilder;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.utils.PathResolver;

public class SpriteMeshBuilderWindow extends EditorWindow {
    private GameSceneView gameSceneView = new GameSceneView(Graphics.eventSceneView);

    private SceneData sceneData;

    @Override
    protected EditorWindowUI createUI(SpriteBatch spriteBatch, InputMultiplexer inputMultiplexer) {
        return new SpriteMeshBuilderUI(spriteBatch, shapeRenderer, inputMultiplexer);
    }

    @Override
    public void create() {
        super.create();

        // The window is redrawn every frame rather than only when input arrives.
        Gdx.graphics.setContinuousRendering(true);

        sceneData = SceneData.readJson(PathResolver.resolveAssetFile("scenes/editor/spriteMeshBuilderScene.json"));

        SceneSettingsData settings = SceneSettingsData.readJson(sceneData, false);
        GraphicsSceneBuilder graphicsSceneBuilder = new GraphicsSceneBuilder(GraphicsScenes.Event, sceneData.rooms, settings, new Vector2());
        graphicsSceneBuilder.compileAsync(false);
        // The built scene goes into the global Event slot, which is where render looks it up.
        GraphicsScenes.set(GraphicsScenes.Event, graphicsSceneBuilder.build(true));

        gameSceneView.setPositionSnapAlways(true);
    }

    @Override
    public void dispose() {
        super.dispose();

        // Emptying the slot makes the isSet check in render fail and drops this window's scene.
        GraphicsScenes.set(GraphicsScenes.Event, null);
    }

    @Override
    public void render() {
        // Anything the scene does not cover shows as this green.
        Gdx.gl30.glClearColor(0.1f, 0.7f, 0.1f, 1f);
        Gdx.gl30.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The slot may be empty, for example after dispose, so the view is updated only when a
        // scene is present.
        if (GraphicsScenes.isSet(GraphicsScenes.Event))
            GraphicsScenes.forScene(GraphicsScenes.Event, scene -> scene.updateView(gameSceneView, false));

        spriteBatch.begin();
        Graphics.eventSceneView.drawRenderTarget(spriteBatch);
        spriteBatch.end();

        // Called after the scene is drawn, so whatever the base window draws appears over it.
        super.render();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // A zero width or height, as when the window is minimised, is passed to the base class but
        // not used to resize the view.
        if (width > 0 && height > 0)
            Graphics.eventSceneView.resize(width, height, true);
    }

    @Override
    protected void onCameraPan(int xOffset, int yOffset) {
        super.onCameraPan(xOffset, yOffset);
        gameSceneView.moveBy(xOffset, yOffset);
    }

    @Override
    protected void onCameraZoom(int amount) {
        super.onCameraZoom(amount);
        Graphics.eventSceneView.changePixelUpscale(0, amount);
    }
}
