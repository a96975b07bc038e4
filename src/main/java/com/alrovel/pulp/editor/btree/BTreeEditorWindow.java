/*
 * Hosts the behaviour-tree editor in its own graphics window. On create it builds the sprite
 * batch, shape renderer and font, routes input through the shared multiplexer, and fills the
 * static fields of BTreeEditor with the UI, debug renderer and helper that the other editor
 * classes use. Each frame draws the current tree layout, if there is one, and then the UI. Resize
 * is passed on to the UI and the helper, and pause writes the editor configuration to a JSON file.
 */
package com.alrovel.pulp.editor.btree;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.pulp.gameplay.ai.debug.btree.BTreeDebugRenderer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsWindow;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

//------------------------------------------------------------------------------------------------------------
public class BTreeEditorWindow extends GraphicsWindow
{
    private SpriteBatch batch;
    private ShaderProgram batchShader;

    private ShapeRenderer shapes;
    private ShaderProgram shapesShader;

    private BitmapFont font;

//------------------------------------------------------------------------------------------------------------
    @Override
    public void create() {
        Graphics.log.info("Opening BTree Editor ...");

        // Must run first, because the UI, debug renderer and helper below are all built from
        // batch, shapes and font.
        initRenderStuff();

        // All input goes through the shared multiplexer. The UI is handed the same multiplexer,
        // and the helper is added to it a few lines below.
        Gdx.input.setInputProcessor(BTreeEditor.multiplexer);

        BTreeEditor.ui = new BTreeEditorUI(BTreeEditor.multiplexer, batch);

        BTreeEditor.debugRenderer = new BTreeDebugRenderer(shapes, batch, font);

        // The helper is given the debug renderer's camera, so it has to be created after the debug
        // renderer.
        BTreeEditor.bTreeEditorHelper = new BTreeEditorHelper(font, BTreeEditor.debugRenderer.debugViewCamera);
        BTreeEditor.multiplexer.addProcessor(BTreeEditor.bTreeEditorHelper);

        // Starts the session with a new empty file.
        BTreeEditor.bTreeEditorHelper.newEmptyFile();
    }

//------------------------------------------------------------------------------------------------------------
    private void initRenderStuff() {
        // The batch and the shape renderer each take their shader from Graphics.shaderPrograms,
        // and both are sized for 1024.
        batchShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        batch = new SpriteBatch(1024, batchShader);

        shapesShader = Graphics.shaderPrograms.get("editorShapes").getProgram(0);
        shapes = new ShapeRenderer(1024, shapesShader);
        // Auto shape type lets callers call begin() without choosing filled or line mode; the
        // renderer switches mode as shapes are drawn.
        shapes.setAutoShapeType(true);

        // Glyph images come from the UI skin's "arial11" region rather than from the image named
        // in the .fnt file, and false keeps y pointing up.
        font = new BitmapFont(PathResolver.resolveFile("base/ui/arial11.fnt"),
                Graphics.assets.uiSkin.getRegion("arial11"), false);
    }

//------------------------------------------------------------------------------------------------------------
    @Override
    public void render() {

        // The tree layout is drawn only while a tree is loaded. The UI is drawn after it, so menus
        // appear on top.
        if (BTreeEditor.bTreeEditorHelper.getCurrentBehaviourTree() != null)
        {
            BTreeEditor.debugRenderer.renderTreeLayout(BTreeEditor.bTreeEditorHelper.getTreeLayout());
        }

        BTreeEditor.ui.update(Gdx.graphics.getDeltaTime());
        BTreeEditor.ui.render();
    }

//------------------------------------------------------------------------------------------------------------
    @Override
    public void dispose() {
        Graphics.log.info("Closing BTree Editor ...");

        BTreeEditor.ui.dispose();

        batch.dispose();
        shapes.dispose();
    }

//------------------------------------------------------------------------------------------------------------
    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);

        BTreeEditor.ui.resizeUI(width, height);
        BTreeEditor.bTreeEditorHelper.resize(width, height);
    }

//------------------------------------------------------------------------------------------------------------
    @Override
    public void resume() {
    }

//------------------------------------------------------------------------------------------------------------
    @Override
    public void pause() {
        // Pause is where the editor configuration, including the recent-file list read by
        // MainMenuBar, is saved to btree-editor-settings.json in the working directory. A write
        // failure prints its stack trace and is then rethrown as a logged runtime exception.
        try {
            AnnotatedJson.write(new FileHandle("btree-editor-settings.json"), BTreeEditor.configuration, BTreeEditorConfiguration.class, null);
        } catch (IOException e) {
            e.printStackTrace();
            throw new GdxRuntimeExceptionWithLog(Graphics.log, "Error writing btree editor scene settings");
        }
    }
}
