/*
 * Hosts the event tree editor in a graphics window. create builds the render objects, then fills
 * EventEditor's static fields with a shared input multiplexer, a preview player, the UI, a debug
 * renderer and a helper, and opens an empty file. Each frame clears the screen, draws the helper's
 * current event tree if there is one, then updates and draws the UI. Resize passes the new size to
 * the UI and the helper. Pause writes the editor configuration to JSON, and dispose releases the
 * UI, the batch and the shape renderer.
 */
package com.alrovel.pulp.editor.event;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.game.i18n.Translation;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsWindow;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

public class EventEditorWindow extends GraphicsWindow {

    private SpriteBatch batch;
    private ShaderProgram batchShader;
    private ShapeRenderer shapes;
    private ShaderProgram shapesShader;
    private BitmapFont font;

    @Override
    public void create() {
        Graphics.log.info("Opening Event Editor ...");

        // The batch, shapes and font must exist before the UI and debug renderer below are built,
        // because they are passed into those constructors.
        initRenderStuff();

        EventEditor.multiplexer = new InputMultiplexer();
        EventEditor.player = new ExplorationPlayer(new ExplorationPlayerSerializeData());

        // The multiplexer becomes the input processor while still empty; the helper is added to it
        // further down, and the UI is given the same instance.
        Gdx.input.setInputProcessor(EventEditor.multiplexer);

        EventEditor.ui = new EventEditorUI(EventEditor.multiplexer, batch);
        EventEditor.debugRenderer = new EventDebugRenderer(shapes, batch, font);
        // The helper takes the debug renderer's camera, so the debug renderer has to be created
        // first.
        EventEditor.helper = new EventEditorHelper(font, EventEditor.debugRenderer.debugViewCamera);
        EventEditor.multiplexer.addProcessor(EventEditor.helper);


        // Runs last, once every shared object above is assigned.
        EventEditor.helper.newEmptyFile();
    }

    private void initRenderStuff() {
        batchShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        // Batch and shape renderer are each sized 1024 and use program 0 of their named shader
        // entries.
        batch = new SpriteBatch(1024, batchShader);

        shapesShader = Graphics.shaderPrograms.get("editorShapes").getProgram(0);
        shapes = new ShapeRenderer(1024, shapesShader);
        shapes.setAutoShapeType(true);

        // Glyph layout comes from the resolved .fnt file and the texture from the skin's "arial11"
        // region; the false flip argument keeps glyphs y-up.
        font = new BitmapFont(PathResolver.resolveFile("base/ui/arial11.fnt"), Graphics.assets.uiSkin.getRegion("arial11"), false);
    }

    @Override
    public void render() {
        // Translation error logging is muted while the frame draws and switched back on after the
        // UI render.
        Translation.logErrors = false;

        Gdx.gl30.glClearColor(0.1f, 0.1f, 0.1f, 1f);
        // Only the colour buffer is cleared, to a dark grey.
        Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT);

        //render screen
        if(EventEditor.helper.getCurrentEventTree() != null) {
            //render EventTree
            EventEditor.debugRenderer.renderEventTree(EventEditor.helper.getCurrentEventTree());
        }

        //draw UI
        EventEditor.ui.update(Gdx.graphics.getDeltaTime());
        // The UI is updated with the frame delta and drawn after the tree, so it sits on top of
        // it.
        EventEditor.ui.render();

        Translation.logErrors = true;

    }

    @Override
    public void dispose() {
        Graphics.log.info("Closing Event Editor ...");

        EventEditor.ui.dispose();

        batch.dispose();
        shapes.dispose();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        EventEditor.ui.resizeUI(width, height);
        EventEditor.helper.resize(width, height);
    }

    @Override
    public void pause() {
        //saves the editor settings
        try {
            // Writes to a relative path, so the file lands in the working directory; an
            // IOException is printed and rethrown as a runtime exception logged through
            // Graphics.log.
            AnnotatedJson.write(new FileHandle("event-tree-editor-settings.json"), EventEditor.configuration, EventEditorConfiguration.class, null);
        } catch (IOException e) {
            e.printStackTrace();
            throw new GdxRuntimeExceptionWithLog(Graphics.log, "Error writing event editor scene settings");
        }
    }

    @Override
    public void resume() {

    }
}
