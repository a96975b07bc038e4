/*
 * Runs the editor's scene preview: it loads scene data from a JSON file or from a copied level
 * generator output, builds a graphics scene into the shared Preview slot and draws that scene's
 * render target. update and render(float) drive whatever scene sits in the slot each frame, and
 * render(Batch) then draws the finished render target. Every load, refresh and randomize goes
 * through loadOrGenerateScene. That method rebuilds sceneData, the Preview scene and roomLayers
 * together, with scenePath or sceneGenerated choosing the source.
 */
package com.alrovel.pulp.editor.preview;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.util.TimedRunnable;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.scene.GameSceneView;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.game.scene.SceneGeneratorOutputParser;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsSceneBuilder;
import com.alrovel.pulp.graphics.GraphicsSceneView;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.graphics.scene.modules.ModuleTable;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

class GraphicsScenePreview implements Disposable {

    /** Use an actual graphics scene view! */
    private GraphicsSceneView graphicsSceneView = new GraphicsSceneView(true, true);
    /**
     * The game view wraps the graphics view, so moving it moves the camera that update hands to
     * the scene through updateView.
     */
    private GameSceneView gameSceneView = new GameSceneView(graphicsSceneView);

    private FileHandle scenePath;
    private SceneData sceneData;
    /**
     * The preview's own copy of the generator output; it is disposed whenever it is replaced and
     * in dispose.
     */
    private LevelGeneratorOutput sceneGenerated;

    private String currentSettings = "desertDungeon02";
    private String[] currentModuleGroups = new String[0];

    /**
     * One CollisionLayer per room of the last loaded sceneData, in room order; the UI reads this
     * list to draw its overlay.
     */
    private Array<RoomLayer> roomLayers = new Array<>();

    @Override
    public void dispose() {
        // The shared Preview slot is cleared before the view it renders into is released.
        GraphicsScenes.set(GraphicsScenes.Preview, null);
        graphicsSceneView.dispose();
        if (sceneGenerated != null) sceneGenerated.dispose();
    }

    /** The actual 'game' rendering goes here */
    void render(Batch batch) {
        // Draws only the view's render target; render(float), called from the main window, renders
        // the scene into that target.
        graphicsSceneView.drawRenderTarget(batch);
    }

    void resize(int width, int height) {
        graphicsSceneView.resize(width, height, true);
    }

    void update(float deltaTime) {
        // Always update game's graphics render to ensure graphics camera is positioned properly
        if (!GraphicsScenes.isSet(GraphicsScenes.Preview)) return;

        // Need to update both, neither automatically update
        gameSceneView.update();
        // updateView runs before update, so the scene steps with the camera state that
        // gameSceneView.update has just computed.
        GraphicsScenes.forScene(GraphicsScenes.Preview, scene -> {
            scene.updateView(gameSceneView, false);
            scene.update(deltaTime);
        });
    }

    void render(float alpha) {
        try {
            if (GraphicsScenes.isSet(GraphicsScenes.Preview)) {
                GraphicsScenes.forScene(GraphicsScenes.Preview, scene -> {
                    scene.render(alpha, graphicsSceneView, true);
                    Graphics.renderer.render(scene, graphicsSceneView, false, false, null, 1.0f);
                });
            }
            else {
                // With no scene in the slot, the render target is still filled through
                // renderEmpty.
                Graphics.renderer.renderEmpty(GraphicsScenes.Preview, graphicsSceneView, false, 1.0f);
            }
        }
        catch (Exception e) {
            System.err.println("Exception thrown in scene preview:"); e.printStackTrace();
            // After any exception the slot is cleared, so later frames take the renderEmpty branch
            // instead of failing on the same scene again.
            GraphicsScenes.set(GraphicsScenes.Preview, null);
        }
    }

    void onMoveCamera(int dx, int dy) {
        gameSceneView.moveBy(dx, dy);
    }

    void onMoveCamera(IntVector2 direction, float delta) {
        // Held-key movement runs at 256 pixels per second; for example, direction (1, 0) with a
        // scaled delta of 0.032 moves the view 1 * 0.032 * 256 = 8.192 pixels.
        float pixelPerSecond = 256.0f;
        float dx = direction.x * delta * pixelPerSecond;
        float dy = direction.y * delta * pixelPerSecond;
        gameSceneView.moveBy(dx, dy);
    }

    void onZoomCamera(int amount) {
        graphicsSceneView.changePixelUpscale(0, amount);
    }

    void onFileOpen(FileHandle path) {
        if (sceneGenerated != null) {
            sceneGenerated.dispose();
        }
        scenePath = path;
        sceneData = null;
        // With sceneGenerated null the file path is the only source, and the null settingName
        // keeps the file's own settingsName.
        sceneGenerated = null;
        loadOrGenerateScene(null);
    }

    void onFileSave(FileHandle path) {
        onFileSave(path, false);
    }

    void onFileSaveNoModules(FileHandle path) {
        onFileSave(path, true);
    }

    void onFileSave(FileHandle path, boolean clearModules) {
        // Only the first room's module slots are cleared, and the in-memory sceneData is changed
        // before it is written.
        if (clearModules) {
            RoomData room = sceneData.rooms.first();
            room.collisionLayer.moduleSlots.clear();
        }
        SceneData.writeJson(path, sceneData);
    }

    void onSceneGenerate(LevelGeneratorOutput generatorOutput, String settingName) {
        if (sceneGenerated != null) {
            sceneGenerated.dispose();
        }
        scenePath = null;
        sceneData = null;
        // The copy lets the preview dispose its own output later without touching the caller's
        // instance.
        sceneGenerated = generatorOutput.copy();
        loadOrGenerateScene(settingName);
    }

    /**
     * A file path takes precedence over generated output. For a file, a null settingName keeps the
     * file's own settingsName. Generated scenes start from the empty scene file, and their first
     * room is filled from the generator output, whose scene settings, if it lists any, replace
     * settingName. Every call places random modules again, so refresh
     * also re-randomizes.
     */
    private void loadOrGenerateScene(String settingName) {
        if (scenePath != null) {
            sceneData = SceneData.readJson(scenePath);
            if (settingName != null) sceneData.settingsName = settingName;
        }
        else if (sceneGenerated != null) {
            sceneData = SceneData.readJson(SceneData.getEmptySceneFile());
            sceneData.settingsName = settingName;
        }
        else {
            Editor.log.error("No preview scene to load or generate!");
            return;
        }

        // Only the generated branch reaches this point with a null path, because the branch with
        // neither source returned above.
        if (scenePath == null) {
            Room room = new Room(sceneData.rooms.first());
            SceneGeneratorOutputParser.parse(room, sceneGenerated, false);
            SceneGeneratorOutputParser.selectSceneSettings(sceneGenerated, null, settingsName -> {
                sceneData.settingsName = settingsName;
            });
        }
        // Settings are read only after the name is final, so a name picked by the generator output
        // is the one loaded.
        SceneSettingsData settings = SceneSettingsData.readJson(sceneData, false);

        new TimedRunnable("place random modules", () -> {
            placeRandomModules(sceneData);
        });

        Array<RoomData> rooms = sceneData.rooms;

        Vector2 cameraPosition = new Vector2();
        // The camera position is read from the current view so the rebuilt scene opens where the
        // previous one was being viewed.
        gameSceneView.getGraphicsSceneCameraPosition(cameraPosition);

        // Create a new scene and compile it async, then build it and set it as the preview scene
        GraphicsScenes.set(GraphicsScenes.Preview, null);
        GraphicsSceneBuilder graphicsSceneBuilder = new GraphicsSceneBuilder(GraphicsScenes.Preview, rooms, settings, cameraPosition);
        graphicsSceneBuilder.compileAsync(false);
        GraphicsScenes.set(GraphicsScenes.Preview, graphicsSceneBuilder.build(true));

        // Rebuilt after each load so the overlay layers always match the rooms of the scene just
        // built.
        roomLayers.clear();
        for (RoomData room : rooms) {
            roomLayers.add(new CollisionLayer(room.collisionLayer));
        }
    }

    void onRandomizeModules(String settingName) {
        if (! GraphicsScenes.isSet(GraphicsScenes.Preview)) {
            Editor.log.error("No preview scene loaded or generated, can't randomize!");
            return;
        }

        GraphicsScene currentScene = GraphicsScenes.get(GraphicsScenes.Preview);
        // A scene whose voxel data is still updating is not replaced; the request is only logged.
        if (currentScene.isVoxelSceneUpdating()) {
            Editor.log.error("Can't re-randomize preview scene, still updating!");
            return;
        }

        // Randomize and refresh both rebuild through loadOrGenerateScene, which places random
        // modules again on every call.
        loadOrGenerateScene(settingName);
    }

    private void placeRandomModules(SceneData scene) {
        ModuleTable modules = new ModuleTable();
        // currentModuleGroups stays the empty array it was created as in this class; the returned
        // count is only logged.
        int numModulesPlaced = modules.placeRandomModules(scene, currentModuleGroups, null, true);
        Editor.log.info("placed {} random modules in scene", numModulesPlaced);
    }

    void onRefresh(String settingName) {
        if (! GraphicsScenes.isSet(GraphicsScenes.Preview)) {
            Editor.log.error("No preview scene loaded, can't refresh!");
            return;
        }

        GraphicsScene currentScene = GraphicsScenes.get(GraphicsScenes.Preview);
        if (currentScene.isVoxelSceneUpdating()) {
            Editor.log.error("Can't refresh preview scene, still updating!");
            return;
        }

        loadOrGenerateScene(settingName);
    }

    Array<RoomLayer> getRoomLayers() { return roomLayers; }
}
