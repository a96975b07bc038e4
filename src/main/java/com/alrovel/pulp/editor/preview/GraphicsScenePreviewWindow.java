/*
 * Opens a separate editor window for the scene preview. create builds the sprite and shape
 * renderers with the editor shaders, a screen viewport, the input processor and the UI, then
 * stores itself in a static instance. The main window drives scene update and scene rendering
 * through the static updateFromMainWindow and renderFromMainWindow, which do nothing while no
 * instance is stored. This window's own render only draws the finished render target, then the UI
 * and its overlays.
 */
package com.alrovel.pulp.editor.preview;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.alrovel.game.ui.GameInputCameraPanListener;
import com.alrovel.game.ui.GameInputProcessor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsWindow;
import com.alrovel.tow.editor.Editor;

public class GraphicsScenePreviewWindow extends GraphicsWindow {

    /**
     * Set last in create and cleared first in dispose, so the static entry points only reach a
     * fully created window.
     */
    private static GraphicsScenePreviewWindow instance;

    private GraphicsScenePreview preview = new GraphicsScenePreview();

    private SpriteBatch batch;
    private ShapeRenderer shapes;
    private ScreenViewport viewport;
    private GraphicsScenePreviewUI ui;

    private GameInputProcessor multiplexer;

    @Override
    public void create() {
        // Create editor drawables
        ShaderProgram batchShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        batch = new SpriteBatch(2048, batchShader);

        ShaderProgram shapesShader = Graphics.shaderPrograms.get("editorShapes").getProgram(0);
        shapes = new ShapeRenderer(2048, shapesShader);
        shapes.setAutoShapeType(true);

        viewport = new ScreenViewport();
        // Scales UI units by the user's UI scaling setting.
        viewport.setUnitsPerPixel(1.0f / Editor.userConfiguration.uiScaling);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        // Create input multiplexer for UI
        multiplexer = new GameInputProcessor(new InputListener());
        // The camera pan and zoom listener feeds the preview; the UI then adds its own processors
        // to this same multiplexer.
        Gdx.input.setInputProcessor(multiplexer);

        ui = new GraphicsScenePreviewUI(multiplexer, batch, shapes, preview, viewport);
        instance = this;
    }

    @Override
    public void dispose() {
        // Cleared before anything is disposed, so calls from the main window stop reaching this
        // window.
        instance = null;
        preview.dispose();

        // The processor is unregistered before the UI removes its own processors from it.
        Gdx.input.setInputProcessor(null);
        ui.dispose();

        shapes.dispose();
        batch.dispose();
    }

    @Override
    public void render() {
        float dt = Gdx.graphics.getDeltaTime();

        // Render game
        batch.begin();
        batch.setColor(Color.WHITE);
        batch.setProjectionMatrix(viewport.getCamera().combined);

        // The preview's render target is drawn in viewport coordinates before the UI, so the UI
        // draws over it.
        preview.render(batch);

        batch.end();

        ui.update(dt);
        ui.render(preview.getRoomLayers());

        multiplexer.update(dt);
    }

    @Override
    public void resize(int width, int height) {
        // The UI stage shares this viewport object, so it is updated through both calls.
        super.resize(width, height);
        preview.resize(width, height);
        ui.resize(width, height);
        viewport.update(width, height, true);
    }

    public static void updateFromMainWindow(float deltaTime) {
        if (instance != null) instance.updateFromMainWindow0(deltaTime);
    }

    private void updateFromMainWindow0(float deltaTime) {
        preview.update(deltaTime);
    }

    public static void renderFromMainWindow(float alpha) {
        if (instance != null) instance.renderFromMainWindow0(alpha);
    }

    private void renderFromMainWindow0(float alpha) {
        // Scene rendering is skipped on frames where the window reports it should not render.
        if (shouldSkipRender()) return;

        preview.render(alpha);
    }

    private class InputListener extends GameInputCameraPanListener {
        @Override public void update(float deltaTime) {}
        @Override public void onCameraPan(int moveX, int moveY) {
            // Pan amounts are whole units, passed to the game view's moveBy.
            preview.onMoveCamera(moveX, moveY);
        }
        @Override public void onCameraZoom(int amount) {
            preview.onZoomCamera(amount);
        }
    }
}
