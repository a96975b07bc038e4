/*
 * Loads one level from a JSON file outside the game's progress, builds an encounter scene from it,
 * then fades to the editor's level screen or to a playable LevelScreen, depending on
 * switchToEditor. The async load fills the inherited sceneData and settingsData. The graphics
 * scene builder is stored in onSceneBuildStart and reused by the async and completion build hooks.
 * The finished scene is published through the Encounter scene context, which the next screen
 * reads.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.files.FileHandle;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.game.scene.GameSceneBuilder;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.GameUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneBuilder;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.graphics.scene.modules.ModuleTable;

class LevelLoaderScreen extends AbstractLevelLoaderScreen {

    private FileHandle levelPath;
    private boolean switchToEditor;

    private GraphicsSceneBuilder graphicsSceneBuilder;


    LevelLoaderScreen(FileHandle levelPath, boolean switchToEditor) {
        super(GraphicsScenes.Default, false, true);
        this.levelPath = levelPath;
        this.switchToEditor = switchToEditor;
        // Copies the global deferred-shadow flag, so whether loading waits for shadow sprites
        // follows that setting.
        doNotWaitForShadowSpritesLoaded = PulpHero.deferLoadShadowSprites;
    }

    protected void onLevelLoadStart() {
        // Publishes the editor flag globally before any level data is read.
        PulpHero.isInEditorMode = switchToEditor;
    }

    protected void onLevelLoadAsync() {
        // Prepare Save Slot
        PulpHero.currentSaveSlot = GameSaveSlot.createDummy();
        PulpHero.currentSaveSlot.fetchGlobalResources();
        PulpHero.currentSaveSlot.getCopyOfExplorationPlayer(PulpHero.currentPlayerData);

        // load level
        sceneData = SceneData.readJson(levelPath);
        // read current settings
        settingsData = SceneSettingsData.readJson(sceneData, false);

        // load modules if not on editor
        if (!switchToEditor) {
            // Random modules are placed only for play; the editor receives the rooms exactly as
            // read from levelPath.
            String[] moduleGroups = new String[0];
            new ModuleTable().placeRandomModules(sceneData, moduleGroups, null, true);
        }
    }

    protected void onLevelLoadComplete() {
    }

    protected void onSceneBuildStart() {
        graphicsSceneBuilder = buildGraphicsSceneStart();
    }

    protected void onSceneBuildAsync() {
        buildGraphicsSceneAsync(graphicsSceneBuilder, null);
    }

    protected void onSceneBuildComplete() {
        buildGraphicsSceneCompleted(graphicsSceneBuilder);

        boolean hasGameplay = !switchToEditor;
        GameUI gameUI = hasGameplay ? new EncounterUI() : null;

        PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, context -> {
            GameSceneBuilder gameSceneBuilder = new GameSceneBuilder(sceneData.rooms,
                    sceneBorder, hasGameplay, false,
                    GraphicsScenes.Default, Graphics.sceneView, gameUI, true,
                    (switchToEditor) ? null : settingsData.clouds);
            GameScene scene = gameSceneBuilder.build();
            context.scene = scene;
            // Clearing the exploration scene keeps LevelScreen.enter from also starting an
            // exploration simulation for this context.
            context.explorationScene = null;

            // Update UI composer and fog of war composer on the Graphics Scene
            GraphicsScenes.forScene(graphicsSceneType, (graphicsScene) -> {
                graphicsScene.setSceneUIComposer(scene.gameUI);
                // When the built scene has no simulation, the fog of war composer is set to null
                // instead of reading a map.
                graphicsScene.setFogOfWarComposer(scene.simulation != null ? scene.simulation.currentMap : null);
            });
        });
    }

    protected void onVoxelSceneComplete() {
        // Switch Context into the correct screen
        PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, context -> {

            // Both branches fade with 0.75. The play branch passes hasGameplay true, so
            // LevelScreen.enter starts the simulation, and it passes false for the editor UI.
            adapter.fadeToScreen(
                    switchToEditor ?
                            EditorProxy.editor.createEditorLevelScreen(sceneData,
                                    settingsData, levelPath) :
                            new LevelScreen(context.sceneType, context.scene.inputListener,
                                    true, false), 0.75f);

        });
    }

}
