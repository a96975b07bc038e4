/*
 * Owns the UI rendering resources: a sprite batch and an optional shape renderer that dim colors
 * by a fade factor, and a stage on a screen viewport that joins the given input multiplexer. Each
 * frame, updateUI advances the actors and renderUI stores the fade in both renderers before
 * drawing the stage.
 */
package com.alrovel.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisWindow;

@AutoDisposable
public class BaseUI {
    public static class EditorSpriteBatch extends SpriteBatch {
        private float fadeAlpha = 1.0f;

        EditorSpriteBatch(int size, ShaderProgram program) {
            super(size, program);
        }

        @Override
        public void begin() {
            // Set after super.begin, which binds the shader, so every begin applies the current
            // fade.
            super.begin();
            getShader().setUniformf("u_fade", fadeAlpha);
        }

        @Override
        public void end() {
            super.end();
            getShader().setUniformf("u_fade", 1.0f);
        }

        @Override
        public void setShader(ShaderProgram shader) {
            // A shader swapped in while in use also receives the current fade.
            super.setShader(shader);
            getShader().setUniformf("u_fade", fadeAlpha);
        }

        void setFadeAlpha(float fade) {
            fadeAlpha = fade;
        }
    }

    public static class EditorShapeRenderer extends ShapeRenderer {
        private float fadeAlpha = 1.0f;

        EditorShapeRenderer(int size, ShaderProgram program) {
            super(size, program);
        }

        @Override
        public void setColor(Color color) {
            // Routed through the float overload so both setColor paths apply the fade.
            setColor(color.r, color.g, color.b, color.a);
        }

        @Override
        public void setColor(float r, float g, float b, float a) {
            // Dims by scaling RGB toward black while keeping alpha: fade 0.5 turns (1, 0.8, 0.2,
            // 1) into (0.5, 0.4, 0.1, 1). Only colors set after setFadeAlpha are affected.
            super.setColor(r * fadeAlpha, g * fadeAlpha, b * fadeAlpha, a);
        }

        void setFadeAlpha(float fade) {
            fadeAlpha = fade;
        }
    }


    @AutoDispose
    protected EditorSpriteBatch batch;
    @AutoDispose
    protected EditorShapeRenderer shapes;
    @AutoDispose
    protected SynchronizedStage stage;
    protected ScreenViewport viewport;

    public BaseUI(InputMultiplexer input,
                  ShaderProgram batchShader, ShaderProgram shapeRendererShader)
    {
        batch = new EditorSpriteBatch(2048, batchShader);

        viewport = new ScreenViewport();
        // The stage draws through this batch, so its fade reaches every actor.
        stage = new SynchronizedStage(viewport, batch);

        input.addProcessor(stage);

        // Without a shape shader no shape renderer is made and shapes stays null, which renderUI
        // checks.
        if(shapeRendererShader != null) {
            shapes = new EditorShapeRenderer(2048, shapeRendererShader);
            shapes.setAutoShapeType(true);
        }
    }

    /**
     * Add a BitmapFont to the VisUI skin
     */
    public void addBitmapFont(String nameInResources, String name) {
        // Loads name.png and name.fnt from internal files; the texture has no mipmaps, and nearest
        // filtering keeps glyph pixels sharp. VisUI must already be loaded so that getSkin has a
        // skin to register the font in.
        Texture fontTexture = new Texture(Gdx.files.internal(nameInResources + ".png"),
                false);
        fontTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        BitmapFont font = new BitmapFont(Gdx.files.internal(nameInResources + ".fnt"),
                new TextureRegion(fontTexture), false);
        VisUI.getSkin().add(name, font, BitmapFont.class);
    }

    /**
     * Update the UI.
     */
    public void updateUI(float delta) {
        stage.act(delta);
    }

    /**
     * Render the UI.
     */
    public void renderUI(float fadeAlpha) {
        // Stored before draw because the batch reads the fade in begin, which stage.draw calls.
        batch.setFadeAlpha(fadeAlpha);
        if(shapes != null) {
            shapes.setFadeAlpha(fadeAlpha);
        }

        stage.draw();
    }

    /**
     * Resize the UI.
     */
    public void resizeUI(int width, int height) {
        // Centering the camera keeps stage coordinates starting at the window's bottom-left corner
        // after a resize.
        stage.getViewport().update(width, height, true);
    }

    /**
     * Add a window to the stage.
     */
    public void addWindow(VisWindow window) {
        stage.addActor(window);
    }
}
