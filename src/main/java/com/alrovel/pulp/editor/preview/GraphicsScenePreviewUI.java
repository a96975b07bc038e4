/*
 * Builds the editor UI around the scene preview: a scene2d stage with File, Edit and View menus
 * over an empty canvas cell, and a key handler for camera movement. Menu items and keys call into
 * GraphicsScenePreview. activeSettingsName is the shared state sent along with refresh, randomize
 * and generate; file open and the scene settings editor change it. Each frame, update turns the
 * held-key direction into camera movement. render optionally draws collision layers over the
 * Preview scene with that scene's camera, then draws the stage on top. The constructor registers
 * both input processors and dispose removes them.
 */
package com.alrovel.pulp.editor.preview;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorFileOperations;
import com.alrovel.tow.editor.EditorShortcuts;
import com.alrovel.tow.editor.widgets.menus.EditorMenuItem;
import com.alrovel.tow.editor.widgets.tools.PNGGenerator;
import com.alrovel.tow.editor.widgets.tools.SceneSettingsEditor;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.RoomLayer;

class GraphicsScenePreviewUI implements Disposable {

    private final InputMultiplexer multiplexer;
    private final PreviewInput input;
    private final GraphicsScenePreview preview;

    private final Stage stage;
    private final EditorShortcuts shortcuts;

    private final Batch batch;
    private final ShapeRenderer shapes;

    /**
     * 1 normally and 2 while left shift is held; it multiplies the frame delta before the camera
     * moves.
     */
    private int moveCameraSpeedScale = 1;
    /**
     * Each axis holds -1, 0 or 1 as set by the WASD keys in PreviewInput; 0 on both axes means no
     * movement.
     */
    private final IntVector2 moveCameraDirection = new IntVector2();

    /**
     * Settings name sent with refresh, randomize and generate; it keeps this initial value until a
     * file is opened or the settings editor picks one.
     */
    private String activeSettingsName = "defaultSettings";
    private boolean showCollisionLayers = false;

    GraphicsScenePreviewUI(InputMultiplexer multiplexer, Batch batch, ShapeRenderer shapes, GraphicsScenePreview preview, Viewport viewport) {
        this.multiplexer = multiplexer;
        this.input = new PreviewInput();
        this.preview = preview;

        this.batch = batch;
        this.shapes = shapes;

        this.stage = new Stage(viewport, batch);
        this.shortcuts = new EditorShortcuts();

        // The key handler is added before the stage, so movement keys reach PreviewInput first;
        // InputMultiplexer stops at the first processor that returns true, so those keys never
        // reach the stage.
        multiplexer.addProcessor(input);
        multiplexer.addProcessor(stage);

        Table root = new Table();
        root.setFillParent(true);
        stage.addActor(root);

        MainMenuBar menuBar = new MainMenuBar();
        // The menu bar fills the top row across the full width, and the canvas cell below takes
        // the remaining space.
        root.add(menuBar.getTable()).top().fillX().expandX().row();

        // Placeholder for canvas which does nothing, since rendering is done in the GraphicsSceneView
        Table canvas = new VisTable();
        root.add(canvas).top().expand().fill().row();
    }

    @Override
    public void dispose() {
        // Processors are removed before the stage is disposed, so no further input is routed to
        // it.
        multiplexer.removeProcessor(stage);
        multiplexer.removeProcessor(input);
        stage.dispose();
    }

    void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    void update(float delta) {
        stage.act(delta);
        // Runs every frame even with no key held, where the zero direction moves nothing; with
        // shift held, a delta of 0.016 becomes 0.032.
        preview.onMoveCamera(moveCameraDirection, delta * moveCameraSpeedScale);
    }

    void render(Array<RoomLayer> roomLayers) {
        if (GraphicsScenes.isSet(GraphicsScenes.Preview)) {
            // The overlay is drawn only while a scene exists; the stage is drawn after it so the
            // menus stay on top.
            GraphicsScenes.forScene(GraphicsScenes.Preview, scene -> renderSceneView(scene, roomLayers));
        }
        stage.draw();
    }

    private void renderSceneView(GraphicsScene scene, Array<RoomLayer> roomLayers) {
        if (! showCollisionLayers) return;

        Camera camera = scene.getCamera();

        // Both passes use the scene camera's combined matrix, so the overlay lines up with the
        // world coordinates of the rendered scene rather than with the UI viewport.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.setColor(Color.WHITE);
        // Sprites come first in one batch pass, then lines in one shape pass; each pass walks
        // every layer, and non-collision layers are skipped below.
        Iterables.forEach(roomLayers, layer -> renderLayerSceneView(layer, false));
        batch.end();

        shapes.setProjectionMatrix(camera.combined);
        shapes.begin(ShapeRenderer.ShapeType.Line);
        Iterables.forEach(roomLayers, layer -> renderLayerSceneView(layer, true));
        shapes.end();
    }

    private void renderLayerSceneView(RoomLayer layer, boolean renderShapes) {
        // Only collision layers are drawn; any other RoomLayer is ignored.
        if (! (layer instanceof CollisionLayer)) return;

        if (! renderShapes) {
            Editor.ui.renderer.renderLayerSceneView(batch, layer);
        }
        else {
            Editor.ui.renderer.renderLayerSceneView(shapes, layer);
        }
    }

    private class MainMenuBar extends MenuBar {

        MainMenuBar() {
            Menu fileMenu = new Menu("File");

            {
                MenuItem fileOpenItem = new MenuItem("Open...");
                fileOpenItem.addListener(new ClickListener() {
                    @Override public void clicked(InputEvent event, float x, float y) {
                        // The dialog starts in the configured level folder and accepts only json
                        // files, with single selection.
                        EditorFileOperations.showOpenFileDialog(stage, Editor.userConfiguration.levelFolder, new String[]{"json"}, false, path -> {
                            preview.onFileOpen(path);
                            // The preview opens the file with a null settings name and keeps the
                            // file's own; reading the file again here keeps activeSettingsName
                            // equal to it, so a later refresh keeps using those settings.
                            SceneData scene = SceneData.readJson(path);
                            activeSettingsName = scene.settingsName;
                        });
                    }
                });
                fileMenu.addItem(fileOpenItem);

                MenuItem fileSaveItem = new MenuItem("Save as...");
                fileSaveItem.addListener(new ClickListener() {
                    @Override public void clicked(InputEvent event, float x, float y) {
                        // The single-argument save keeps the module slots as they are.
                        EditorFileOperations.showSaveLevelAsFileDialog(stage, false, preview::onFileSave);
                    }
                });
                fileMenu.addItem(fileSaveItem);

                MenuItem fileSaveNoModuleItem = new MenuItem("Save as (no modules)...");
                fileSaveNoModuleItem.addListener(new ClickListener() {
                    @Override public void clicked(InputEvent event, float x, float y) {
                        // This variant clears the first room's module slots before writing.
                        EditorFileOperations.showSaveLevelAsFileDialog(stage, false, preview::onFileSaveNoModules);
                    }
                });
                fileMenu.addItem(fileSaveNoModuleItem);

                MenuItem fileGenerateItem = new MenuItem("Generate...");
                fileGenerateItem.addListener(new ClickListener() {
                    @Override public void clicked(InputEvent event, float x, float y) {
                        new PNGGenerator(stage, generatorOutput -> {
                            // The current settings name is passed along, but settings listed in
                            // the generator output replace it.
                            preview.onSceneGenerate(generatorOutput, activeSettingsName);
                        });
                    }
                });
                fileMenu.addItem(fileGenerateItem);
                fileMenu.addSeparator();
            }

            {
                EditorMenuItem recompileSceneItem = new EditorMenuItem(shortcuts, CRC32.Zero, "Refresh", null);
                recompileSceneItem.setShortcut(Input.Keys.F5);
                // Refresh rebuilds the scene with the active settings, and it places random
                // modules again.
                recompileSceneItem.onClick(item -> preview.onRefresh(activeSettingsName));
                fileMenu.addItem(recompileSceneItem);
            }

            addMenu(fileMenu);

            Menu editMenu = new Menu("Edit");
            {
                MenuItem sceneSettingsItem = new MenuItem("Scene settings...");
                sceneSettingsItem.addListener(new ClickListener() {
                    @Override public void clicked(InputEvent event, float x, float y) {
                        // The chosen name takes effect on the next refresh, randomize or generate,
                        // unless the generator output lists scene settings of its own.
                        new SceneSettingsEditor(MainMenuBar.this.getTable().getStage(), GraphicsScenes.Preview, activeSettingsName, settingName -> {
                            activeSettingsName = settingName;
                        });
                    }
                });
                editMenu.addItem(sceneSettingsItem);
            }
            {
                EditorMenuItem randomizeSlots = new EditorMenuItem(shortcuts, CRC32.Zero, "Randomize module slots", null);
                randomizeSlots.setShortcut(Input.Keys.F6);
                randomizeSlots.onClick(item -> preview.onRandomizeModules(activeSettingsName));
                editMenu.addItem(randomizeSlots);
            }
            addMenu(editMenu);

            Menu viewMenu = new Menu("View");
            {
                EditorMenuItem showLayersItem = new EditorMenuItem(shortcuts, CRC32.Zero, "Show collision layer", null);
                showLayersItem.setShortcut(Input.Keys.L);
                // Toggles the flag that renderSceneView checks on the next frame.
                showLayersItem.onClick(item -> showCollisionLayers = ! showCollisionLayers);
                viewMenu.addItem(showLayersItem);
            }
            addMenu(viewMenu);

        }

    }

    private class PreviewInput extends InputAdapter {
        @Override
        public boolean keyDown(int keycode) {
            switch (keycode) {
                case Input.Keys.A:
                    moveCameraDirection.x = -1;
                    return true;
                case Input.Keys.D:
                    moveCameraDirection.x = 1;
                    return true;
                case Input.Keys.W:
                    moveCameraDirection.y = 1;
                    return true;
                case Input.Keys.S:
                    moveCameraDirection.y = -1;
                    return true;
                case Input.Keys.SHIFT_LEFT:
                    moveCameraSpeedScale = 2;
                    return true;
                default:
                    // Other keys go to the shortcuts; the default InputAdapter returns false, so
                    // the event continues on to the stage.
                    shortcuts.onKeyDown(keycode);
                    return super.keyDown(keycode);
            }
        }

        @Override
        public boolean keyUp(int keycode) {
            switch (keycode) {
                // Releasing either key of an axis sets that axis to zero, even while the opposite
                // key is still held.
                case Input.Keys.A:
                case Input.Keys.D:
                    moveCameraDirection.x = 0;
                    return true;
                case Input.Keys.W:
                case Input.Keys.S:
                    moveCameraDirection.y = 0;
                    return true;
                case Input.Keys.SHIFT_LEFT:
                    moveCameraSpeedScale = 1;
                    return true;
                // Refresh shortcut key
                case Input.Keys.F5:
                    preview.onRefresh(activeSettingsName);
                    return true;
                default:
                    shortcuts.onKeyUp(keycode);
                    return super.keyUp(keycode);
            }
        }
    }

}
