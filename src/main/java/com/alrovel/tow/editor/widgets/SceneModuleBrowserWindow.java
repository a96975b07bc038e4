/*
 * Desktop window hosting the module browser. create makes a sprite batch with the editor batch
 * shader, installs an input multiplexer as the input processor and builds the UI on both. Each
 * frame clears the screen to black before the UI draws. dispose frees the UI before the batch its
 * stage draws with.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsWindow;

public class SceneModuleBrowserWindow extends GraphicsWindow
{
    private SpriteBatch batch;
    private final InputMultiplexer multiplexer = new InputMultiplexer();
    private SceneModuleBrowserUI ui;

    @Override
    public void create()
    {
        ShaderProgram batchShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        this.batch = new SpriteBatch(1024, batchShader);
        // The multiplexer starts empty, and the UI registers its stage and itself in it.
        Gdx.input.setInputProcessor(this.multiplexer);
        this.ui = new SceneModuleBrowserUI(this.multiplexer, this.batch);
    }

    @Override
    public void dispose()
    {
        this.ui.dispose();
        this.batch.dispose();
    }

    @Override
    public void render()
    {
        Gdx.gl30.glClearColor(0, 0, 0, 1);
        Gdx.gl30.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.ui.render();
    }

    @Override
    public void resize(int width, int height)
    {
        // Lets the base window handle the resize before the stage viewport and preview grid adapt
        // to the new size.
        super.resize(width, height);

        this.ui.resize(width, height);
    }
}
