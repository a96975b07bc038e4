/*
 * Builds the editor's scene2d stage and loads the saved editor configuration. The stage is added
 * to the given multiplexer, and a full-window root table holds the menu bar at the top above an
 * empty canvas that takes the remaining space. update advances the stage and the renderTime clock
 * that BTreeEditorHelper uses to detect double-clicks, and render only draws.
 */
package com.alrovel.pulp.editor.btree;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.util.dialog.Dialogs;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.editor.btree.ui.InsertNodeMenu;
import com.alrovel.pulp.editor.btree.ui.MainMenuBar;
import com.alrovel.tow.editor.EditorUIStyleLibrary;

import java.io.IOException;

public class BTreeEditorUI implements Disposable {
    public Stage stage;
    /**
     * Seconds summed from the raw frame delta; it advances only while update is called.
     */
    public float renderTime;

    private InsertNodeMenu insertMenu;
    MainMenuBar menuBar;

    public BTreeEditorUI (InputMultiplexer multiplexer, SpriteBatch batch) {
        try {
            // Must run before the helper opens or saves files, because those methods use
            // BTreeEditor.configuration. Only IOException falls back to a default configuration.
            BTreeEditor.configuration = AnnotatedJson.read(new FileHandle("btree-editor-settings.json"), BTreeEditorConfiguration.class, json -> {});
        } catch (IOException e) {
            BTreeEditor.configuration = new BTreeEditorConfiguration();
        }

        BTreeEditor.uiStyles = new EditorUIStyleLibrary();

        stage = new Stage(new ScreenViewport(), batch);
        multiplexer.addProcessor(stage);

        Table root = new Table();
        root.setFillParent(true);
        stage.addActor(root);

        menuBar = new MainMenuBar();
        root.add(menuBar.getTable()).top().fillX().expandX().row();

        VisTable canvas = new VisTable();
        // The empty canvas expands to fill the space below the menu bar, which keeps the menu
        // pinned to the top.
        root.add(canvas).top().expand().fill().row();

        insertMenu = new InsertNodeMenu();
    }


    public void refreshRecentList() {
        menuBar.refreshFileOpenRecentItems();
    }

    public void resizeUI(int width, int height) {
        // Passing true centres the camera, keeping the stage origin at the bottom-left so stage
        // units equal window pixels.
        stage.getViewport().update(width, height, true);
    }


    public void showInsertMenu(int x, int y) {
        insertMenu.showMenu(stage, x, y);
    }

    public void hideInsertMenu() {
        insertMenu.remove();
    }


    public void showHelpMenu() {
        Dialogs.showOKDialog(stage,
                "BTreeEditor Help",
                "\n\n" +
                "LMB: Select node\nRMB: Insert Node\nDouble-click: Open Properties for node\n\n" +
                "Left: Move node left\nRight: Move node right\n\n" +
                "D: Delete node\n\n" +
                "Shift + LMB: Go to behaviour");
    }

    public void render() {
        stage.draw();
    }

    @Override
    public void dispose () {
        stage.dispose();
    }

    public void update(float delta) {
        stage.act(delta);
        // Uses the raw delta rather than the smoothed one, so double-click timing follows real
        // elapsed time.
        renderTime += Gdx.graphics.getRawDeltaTime();
    }

}
