/*
 * Base for an editor window's scene2d interface. The constructor builds a stage on a screen
 * viewport scaled by the user's uiScaling, adds the stage to the shared multiplexer, and lays out
 * a root table with the menu bar row above the button bar row. The per-frame, resize and dispose
 * calls go to the stage, and dispose takes the stage back out of the multiplexer.
 */
package com.alrovel.pulp.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.tow.editor.Editor;

public abstract class EditorWindowUI implements Disposable {

    protected SynchronizedStage stage;
    protected VisTable root;
    private InputMultiplexer multiplexer;

    protected EditorMenuBar menuBar;
    protected EditorButtonBar buttonBar;

    protected EditorWindowUI(SpriteBatch spriteBatch, InputMultiplexer multiplexer) {
        ScreenViewport viewport = new ScreenViewport();
        // Units per pixel is 1 / uiScaling, so 2.0 gives 0.5 and each UI unit covers two pixels.
        viewport.setUnitsPerPixel(1.0f / Editor.userConfiguration.uiScaling);
        // Passing true centers the camera on the viewport.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        stage = new SynchronizedStage(viewport, spriteBatch);
        // The stage now receives input; the reference is kept so dispose can remove it.
        multiplexer.addProcessor(stage);
        this.multiplexer = multiplexer;

        root = new VisTable();
        root.setFillParent(true);

        // Both factories are called from the constructor, before subclass fields are initialized.
        menuBar = createMenuBar();
        // The menu bar's table goes on top and both bars stretch to the full width.
        root.add(menuBar.getTable()).top().growX().row();

        buttonBar = createButtonBar();
        root.add(buttonBar).growX().row();

        stage.addActor(root);
    }

    protected abstract EditorMenuBar createMenuBar();
    protected abstract EditorButtonBar createButtonBar();

    protected void onCameraChanged() {}

    @Override
    public void dispose() {
        multiplexer.removeProcessor(stage);
        stage.dispose();
    }

    public void update(float deltaTimeInSec) {
        stage.act(deltaTimeInSec);
    }

    public void render() {
        stage.draw();
    }

    public void resize(int width, int height) {
        // The camera is centered again, as in the constructor.
        stage.getViewport().update(width, height, true);
    }

    public Stage getStage() {
        return stage;
    }
}
