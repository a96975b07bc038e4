/*
 * Base for a standalone editor window. create builds a sprite batch and a shape renderer with the
 * named editor shaders, installs a game input processor as the global input handler, has the
 * subclass build the UI on them, and turns off continuous rendering. Each frame updates and draws
 * the UI, then updates input. Camera pan and zoom events go through an inner listener to
 * overridable hooks, which by default tell the UI that the camera changed.
 */
package com.alrovel.pulp.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.alrovel.game.ui.GameInputCameraPanListener;
import com.alrovel.game.ui.GameInputProcessor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsWindow;

public abstract class EditorWindow extends GraphicsWindow {

    protected SpriteBatch spriteBatch;
    protected ShapeRenderer shapeRenderer;
    protected GameInputProcessor multiplexer;
    protected EditorWindowUI ui;

    @Override
    public void create() {
        // Program 0 of each named shader set is used; the batch holds up to 1024 sprites.
        ShaderProgram s = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        spriteBatch = new SpriteBatch(1024, s);

        s = Graphics.shaderPrograms.get("editorShapes").getProgram(0);
        // Holds up to 4096 vertices, and auto shape type lets begin be called without a shape
        // type, with the type switched later through set.
        shapeRenderer = new ShapeRenderer(4096, s);
        shapeRenderer.setAutoShapeType(true);

        multiplexer = new GameInputProcessor(new InputListener());
        // This replaces any input processor that was installed before.
        Gdx.input.setInputProcessor(multiplexer);

        // Must come after the multiplexer exists, because the UI adds its stage to it.
        ui = createUI(spriteBatch, multiplexer);

        // From here on, libGDX only renders frames on input events or explicit render requests.
        Gdx.graphics.setContinuousRendering(false);
    }

    @Override
    public void dispose() {
        // The UI is disposed first, which also removes its stage from the multiplexer.
        ui.dispose();
        spriteBatch.dispose();
        shapeRenderer.dispose();
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();
        ui.update(delta);
        ui.render();

        // Input is updated after drawing, using the same delta as the UI.
        multiplexer.update(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        ui.resize(width, height);
    }

    protected abstract EditorWindowUI createUI(SpriteBatch spriteBatch, InputMultiplexer multiplexer);

    /**
     * Both hooks only notify the UI; subclasses override them to react to pan or zoom.
     */
    protected void onCameraPan(int rotation, int rotationMode) {
        ui.onCameraChanged();
    }
    protected void onCameraZoom(int scrollAmount) {
        ui.onCameraChanged();
    }

    ///////////////////////////////////////////////////
    // DELEGATE
    ///////////////////////////////////////////////////
    private class InputListener extends GameInputCameraPanListener {

        @Override
        public void onCameraPan(int rotation, int rotationMode) {
            EditorWindow.this.onCameraPan(rotation, rotationMode);
        }

        @Override
        public void onCameraZoom(int scrollAmount) {
            EditorWindow.this.onCameraZoom(scrollAmount);
        }

        /**
         * Left empty, so the listener keeps no per-frame state of its own.
         */
        @Override
        public void update(float deltaTimeInSec) {}
    }
}
