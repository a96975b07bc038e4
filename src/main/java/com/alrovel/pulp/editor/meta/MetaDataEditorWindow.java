/*
 * Runs the metadata editor window: create builds the render objects and shared editor state, and
 * render draws the scene, the current mode's overlay and the UI each frame. It also listens for
 * mode changes to swap mode input processors in the shared multiplexer.
 */
package com.alrovel.pulp.editor.meta;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.alrovel.pulp.editor.meta.modes.MetaDataEditorModeListener;
import com.alrovel.pulp.editor.meta.modes.MetaDataEditorModes;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsWindow;
import com.alrovel.tow.editor.EditorShortcuts;

public class MetaDataEditorWindow extends GraphicsWindow implements MetaDataEditorModeListener {
    private SpriteBatch batch;
    private ShaderProgram batchShader;
    private ShapeRenderer shapes;
    private ShaderProgram shapesShader;

    /**
     * Shortcuts must exist before the UI constructor registers its shortcuts, and batch and shapes
     * before the UI and scene renderer take them.
     */
    public void create () {
        Graphics.log.info("Opening MetaData Editor ...");
        initRenderStuff();
        Gdx.input.setInputProcessor(MetaDataEditor.multiplexer);

        MetaDataEditor.shortcuts = new EditorShortcuts();
        MetaDataEditor.ui = new MetaDataEditorUI(MetaDataEditor.multiplexer, batch);
        MetaDataEditor.sceneRenderer = new SceneRenderer(batch, shapes);

        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // At zoom 0.25 each world unit, one sprite pixel, covers four screen pixels.
        camera.zoom = 0.25f;
        camera.update();

        MetaDataEditor.camera = camera;
        MetaDataEditor.ui.resetAll();
        MetaDataEditorModes.addListener(this);
        MetaDataEditorModes.switchTo(MetaDataEditorModes.None);
    }

    private void initRenderStuff() {
        batchShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        batch = new SpriteBatch(1024, batchShader);

        shapesShader = Graphics.shaderPrograms.get("editorShapes").getProgram(0);
        shapes = new ShapeRenderer(1024, shapesShader);
        shapes.setAutoShapeType(true);
    }

    /**
     * The UI is drawn last so its widgets cover the scene and mode overlay.
     */
    public void render () {
        Gdx.gl30.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);
        Gdx.gl30.glClear(GL20.GL_COLOR_BUFFER_BIT);

        MetaDataEditor.ui.update(Gdx.graphics.getDeltaTime());

        MetaDataEditor.sceneRenderer.render();
        MetaDataEditorModes.current().render(batch, shapes);
        MetaDataEditor.ui.render();
    }

    public void dispose () {
        Graphics.log.info("Closing MetaData Editor ...");
        // UI disposal saves unsaved metadata, so it runs before the shared batch is disposed.
        MetaDataEditor.ui.dispose();
        batch.dispose();
        shapes.dispose();
    }

    public void resize (int width, int height) {
        super.resize(width, height);
        MetaDataEditor.ui.resizeUI(width, height);

        // The viewport follows the window in pixels; zoom is kept, so the 4:1 scale stays.
        MetaDataEditor.camera.viewportWidth = width;
        MetaDataEditor.camera.viewportHeight = height;
        MetaDataEditor.camera.update();
    }

    public void pause () { }

    public void resume () { }

    /**
     * Swaps the previous mode's processor for the new one; added last, it gets input after the
     * stage and the UI.
     */
    @Override
    public void onEditModeEntered(MetaDataEditorModes editMode, MetaDataEditorModes previousMode) {
        MetaDataEditor.multiplexer.removeProcessor(MetaDataEditorModes.getInstance(previousMode));
        MetaDataEditor.multiplexer.addProcessor(MetaDataEditorModes.getInstance(editMode));
    }
}
