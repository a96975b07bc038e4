/*
 * Debug file browser over the assets "scenes" folder. It lists subfolders first, then .json files,
 * as buttons in a vertical scroll pane. Clicking a folder rebuilds the list in place, and clicking
 * a file fades to LevelLoaderScreen for it. An ExitGameEvent observer switches to GameExitScreen
 * while the screen is active: it is subscribed in enter and unsubscribed in leave. simulate stops
 * advancing the stage during fades, and render polls deferred asset loading before drawing an
 * empty Default scene.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.alrovel.game.event.Observer;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.game.screens.GameScreenImpl;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.events.ExitGameEvent;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.utils.PathResolver;

import java.util.Arrays;

public class DebugLevelSelectScreen extends GameScreenImpl
{

    private Table folderTable;
    /**
     * Path string of the scenes root, used to decide whether to offer a ".." entry.
     */
    private String root;
    private FileHandle folder;

    /**
     * Held in a field so leave unsubscribes the same observer instance that enter subscribed.
     */
    private Observer<ExitGameEvent> exitGameObserver = event -> adapter.setScreen(new GameExitScreen());

    @Override public void enter(GameScreen previous) {
        PulpHero.events.subscribe(exitGameObserver, ExitGameEvent.class);

        Graphics.renderer.consumeGameUIStage(stage -> {
            stage.clear();

            Skin skin = Graphics.assets.uiSkin;
            Table table = new Table(skin);
            table.setFillParent(true);

            folderTable = new Table(skin);

            // This local shadows the root field. Only its path string is stored.
            FileHandle root = PathResolver.resolveAssetFile("scenes");
            this.root = root.path();
            updateFolderTable(root);

            ScrollPane scrollPane = new ScrollPane(folderTable, skin);
            scrollPane.setFlickScroll(false);
            scrollPane.setFadeScrollBars(false);
            // Horizontal scrolling is off and vertical is on, so long lists scroll up and down
            // only.
            scrollPane.setScrollingDisabled(true, false);

            table.add(scrollPane).left().top().expand().fill().row();

            Label footerLabel = new Label("Pathway v"+PulpHeroVersion.VERSION, skin);
            table.add(footerLabel).right().bottom().pad(8f).expandX().row();

            stage.addActor(table);

            Gdx.input.setInputProcessor(stage);
        });
    }

    @Override public void leave(GameScreen next) {
        Graphics.renderer.consumeGameUIStage(stage -> {
            Gdx.input.setInputProcessor(null);
        });

        PulpHero.events.unsubscribe(exitGameObserver, ExitGameEvent.class);
    }


    @Override
    public void simulate(double time, double delta) {
        // While a fade runs, the stage is not acted, so button input and actions pause.
        if (fadeEnabled) {
            return;
        }

        Graphics.renderer.consumeGameUIStage(stage -> stage.act((float)delta));
    }

    @Override
    public void render(float alpha) {
        Graphics.assets.checkDeferredLoadAsync(PulpHero.executor);
        Graphics.renderer.renderEmpty(GraphicsScenes.Default, Graphics.sceneView, true, fadeAlpha);
    }

    // Private Implementation

    @SuppressWarnings("Convert2Lambda")
    private void updateFolderTable(FileHandle folder) {
        folderTable.clear();
        // Keeps directories and files whose name ends in ".json". Other files are not listed.
        FileHandle [] files = folder.list(path -> path.isDirectory() || path.getName().endsWith(".json"));
        // Directories sort before files, then names compare case-insensitively. For example,
        // b.json, dir A and a.json order as A, a.json, b.json.
        Arrays.sort(files,  (f1, f2) -> {
            boolean d1 = f1.isDirectory();
            boolean d2 = f2.isDirectory();
            if (d1 && !d2) return -1;
            if (!d1 && d2) return 1;
            return f1.name().compareToIgnoreCase(f2.name());
        });

        // Plain string comparison of paths. The ".." entry appears in every subfolder but never at
        // the root.
        if (!folder.path().equals(root)) {
            addFileButton(folder.parent(), "..");
        }

        for (FileHandle file : files) {
            addFileButton(file, file.name());
        }

        this.folder = folder;
    }

    private void addFileButton(FileHandle file, String label) {
        if (file.isDirectory()) {
            // Brackets mark directories, including the ".." parent entry.
            label = "["+label+"]";
        }

        TextButton fileButton = new TextButton(label, Graphics.assets.uiSkin, "noborder");
        fileButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y)
            {
                if (file.isDirectory()) {
                    // Rebuilds folderTable from inside its own button's click handler.
                    // updateFolderTable clears the old buttons first.
                    updateFolderTable(file);
                } else {
                    // Input is detached before the fade, so further clicks cannot start a second
                    // load.
                    Gdx.input.setInputProcessor(null);
                    adapter.fadeToScreen(new LevelLoaderScreen(file, false), 0.75f);
                }
            }
        });

        folderTable.add(fileButton).top().pad(2f).expandX().fillX().row();
    }

}
