/*
 * Loads the level that the current game progress points to, for one LevelScreenTarget. The async
 * load first moves the save slot to the target's state, handing it sceneSeed, then reads the
 * resulting progress state. Outside exploration it generates an event scene; inside exploration it
 * generates the adventure's map and prepares explorationGeneratorOutput. The scene build and the
 * final fade both branch on hasExploration(), which looks only at the target, and give either an
 * Exploration context with an ExplorationScreen or an Encounter context with a LevelScreen. The
 * graphics builder and explorationGeneratorOutput are fields because one hook sets them and a
 * later hook reads them.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.scene.ExplorationScene;
import com.alrovel.pulp.game.scene.ExplorationSceneBuilder;
import com.alrovel.pulp.game.scene.ExplorationSceneInputListener;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.game.scene.GameSceneBuilder;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.GameUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneBuilder;
import com.alrovel.pulp.graphics.GraphicsScenes;

/**
 * Variant of the LevelLoaderScreen that gets its data from the current game progress
 */
class LevelProgressLoaderScreen extends AbstractLevelLoaderScreen {

    /**
     * Decides the save-slot transition, the generator setup, the scene kind, the music and the
     * loading UI.
     */
    private final LevelScreenTarget target;
    private FileHandle scenePath;
    /**
     * The same two-long array goes to the save-slot transition and then to the scene generator, so
     * both work on the same values; it starts as zeros.
     */
    private final long[] sceneSeed = new long[2];

    private ExplorationGeneratorOutput explorationGeneratorOutput;
    private GraphicsSceneBuilder graphicsSceneBuilder;

    LevelProgressLoaderScreen(LevelScreenTarget target) {
        // A null scene path means the path is taken from the game progress during loading.
        this(target, null);
    }

    LevelProgressLoaderScreen(LevelScreenTarget target, FileHandle scenePath) {
        super(GraphicsScenes.Default, true, true);
        this.target = target;
        this.scenePath = scenePath;
        doNotWaitForShadowSpritesLoaded = PulpHero.deferLoadShadowSprites;
    }

    @Override
    protected void onLevelLoadStart() {

    }

    @Override
    protected void onLevelLoadAsync() {
        // Prepare Loading into Target
        switch (target) {
            case StartNewGame:
                PulpHero.currentSaveSlot.startNewGame(sceneSeed);
                break;
            case ContinueGame:
                PulpHero.currentSaveSlot.continueGame(sceneSeed);
                break;
            case EnterCombat:
                PulpHero.currentSaveSlot.enterCombat(sceneSeed);
                break;
            case ReturnFromCombat:
                PulpHero.currentSaveSlot.returnFromCombat(sceneSeed);
                break;
            case TeamDiedInCombat:
                PulpHero.currentSaveSlot.fail(sceneSeed, GameProgressState.TeamDied);
                break;
            case ChangeMap:
                PulpHero.currentSaveSlot.changeMap(sceneSeed);
                break;
        }

        // Load scene data, randomly generate if not provided already and then initialize save data
        GameProgressState progressState = PulpHero.progress.getCurrentState();

        // If a custom scene path has been provided we'll use it as is and won't generate an exploration map
        boolean usesCustomScenePath = scenePath != null;
        // A caller-supplied path is kept as is and also suppresses map generation in the
        // exploration branch below.
        if (!usesCustomScenePath) {
            scenePath = PulpHero.progress.getScenePath();
        }

        // If we're running in the exploration version of the map, we need to also pick out an adventure (type of thing
        // we do on the map). Then ask the map generator for a specific path on the map.
        LevelGeneratorOutput generatorOutput = null;
        String preferredSettingsName = null;

        boolean isExplorationState = progressState.isExplorationState();
        // Outside exploration an event scene is always generated from the seed, even when a custom
        // path was given, and the preferred settings name is taken from the current exploration
        // time.
        if (!isExplorationState) {
            generatorOutput = PulpHero.progress.generateScene(sceneSeed);
            var explorationTime = PulpHero.currentExplorationTime;
            preferredSettingsName = explorationTime.getEventSceneSettingsName();

        } else {
            String adventureId = PulpHero.currentSaveSlot.getExplorationAdventureId();
            // With a custom scene path no map is generated, and generatorOutput stays null.
            if (!usesCustomScenePath) {
                // A non-empty global adventure id overrides the save slot's id, except on
                // ChangeMap. For example, with a global id set and target ContinueGame, the global
                // id is used; with ChangeMap, the slot's id is kept.
                if (PulpHero.adventureId != null && !PulpHero.adventureId.isEmpty() && target != LevelScreenTarget.ChangeMap) {
                    adventureId = PulpHero.adventureId;
                }
                var adventure = PulpHero.adventures.getAdventureById(adventureId);
                generatorOutput = PulpHero.progress.generateExplorationMapScene(adventure.mapGeneratorId, sceneSeed);
            }
            // We'll be rebuilding the exploration scene, with the explorationOptions specified
            switch (target) {
                case StartNewGame:
                    explorationGeneratorOutput = ExplorationGeneratorOutput.createEmpty();
                    explorationGeneratorOutput.isNewGame = true;
                    break;
                case ContinueGame:
                    explorationGeneratorOutput = ExplorationGeneratorOutput.createFromSaveSlot(false, false);
                    break;
                case ReturnFromCombat:
                    explorationGeneratorOutput = ExplorationGeneratorOutput.createFromSaveSlot(true, true);
                    break;
                case TeamDiedInCombat:
                    explorationGeneratorOutput = ExplorationGeneratorOutput.createFromSaveSlot(true, false);
                    break;
                case ChangeMap:
                    explorationGeneratorOutput = ExplorationGeneratorOutput.createEmpty();
                    break;
            }
        }

        // In the exploration branch preferredSettingsName is null and generatorOutput may be null.
        loadSceneData(scenePath, generatorOutput, explorationGeneratorOutput, preferredSettingsName, true);

        // Free memory
        if (!isExplorationState) {
            // Only the event-scene output is disposed, after loadSceneData has used it; the
            // exploration branch's output is not disposed in this method.
            generatorOutput.dispose();
        }
    }

    @Override
    protected void onLevelLoadComplete() {
    }

    @Override
    protected void onSceneBuildStart() {
        // Stored so the async and completion hooks work on the same builder; both read this field
        // and would get null if this hook had not run.
        graphicsSceneBuilder = buildGraphicsSceneStart();
    }



    @Override
    protected void onSceneBuildAsync() {
        buildGraphicsSceneAsync(graphicsSceneBuilder, null);
    }

    @Override
    protected void onSceneBuildComplete() {
        // The graphics build is finished before either game scene is built.
        buildGraphicsSceneCompleted(graphicsSceneBuilder);

        // Branches on the target, not on the progress state read during loading, so the two must
        // agree for the exploration builder to get a prepared explorationGeneratorOutput.
        if (hasExploration()) {
            ExplorationSceneBuilder explorationSceneBuilder = new ExplorationSceneBuilder(sceneData.rooms,
                    graphicsSceneType, Graphics.sceneView, explorationGeneratorOutput, settingsData.clouds);
            ExplorationScene explorationScene = explorationSceneBuilder.build();

            // The Exploration context holds only the exploration scene; its UI drives the scene UI
            // composer, and fog of war is switched off.
            PulpHeroSceneType.forType(PulpHeroSceneType.Exploration, context -> {
                context.scene = null;
                context.explorationScene = explorationScene;

                // Update UI composer and fog of war composer on the Graphics Scene
                GraphicsScenes.forScene(graphicsSceneType, (graphicsScene) -> {
                    graphicsScene.setSceneUIComposer(context.explorationScene.explorationUI);
                    graphicsScene.setFogOfWarComposer(null);
                });
            });
        } else {
            // Only EnterCombat gets gameplay and an EncounterUI; other encounter targets build a
            // scene with a null UI.
            boolean hasGameplay = hasGameplay();
            GameUI gameUI = hasGameplay ? new EncounterUI() : null;

            GameSceneBuilder gameSceneBuilder = new GameSceneBuilder(sceneData.rooms,
                    sceneBorder, hasGameplay, false,
                    graphicsSceneType, Graphics.sceneView, gameUI, true,
                    settingsData.clouds);
            GameScene scene = gameSceneBuilder.build();

            PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, (context) -> {
                context.scene = scene;
                context.explorationScene = null;

                // Update UI composer and fog of war composer on the Graphics Scene
                GraphicsScenes.forScene(graphicsSceneType, (graphicsScene) -> {
                    graphicsScene.setSceneUIComposer(context.scene.gameUI);
                    // Unlike the exploration path, fog of war here is composed from the encounter
                    // simulation's current map.
                    graphicsScene.setFogOfWarComposer(context.scene.simulation.currentMap);
                });
            });
        }
    }

    @Override
    protected void onVoxelSceneComplete() {
        // Switch Context into the correct screen
        boolean fadeToExploration = hasExploration();
        if (fadeToExploration) {
            PulpHeroSceneType.forType(PulpHeroSceneType.Exploration, (context) -> {
                // StartNewGame passes an extra 2.0 argument to the fade and starts no music.
                // ContinueGame and ChangeMap play a random map track, ReturnFromCombat picks a map
                // variation track, and every other target just fades.
                switch (target) {
                    case StartNewGame: {
                        adapter.fadeToScreen(
                                new ExplorationScreen(new ExplorationSceneInputListener(context.explorationScene)), 0.75f, 2.0f);
                        break;
                    }

                    case ContinueGame:
                    case ChangeMap: {
                        PulpHero.musicManager.playRandomMapTrack();
                        adapter.fadeToScreen(
                                new ExplorationScreen(new ExplorationSceneInputListener(context.explorationScene)), 0.75f);
                        break;
                    }

                    case ReturnFromCombat:{
                        // The end event gets its own map variation track
                        var node = Queries.exploration.getCurrentExplorationNode();
                        // The variation track gets true only when the current exploration node's
                        // event type is End; for example, a node with an End event leads to
                        // playRandomMapVariationTrack(true).
                        boolean isNotEndEvent = node.getEvent().eventType != ExplorationEvent.ExplorationEventType.End;

                        if (isNotEndEvent) {
                            PulpHero.musicManager.playRandomMapVariationTrack(false);
                        } else {
                            PulpHero.musicManager.playRandomMapVariationTrack(true);
                        }

                        adapter.fadeToScreen(
                                new ExplorationScreen(new ExplorationSceneInputListener(context.explorationScene)), 0.75f);
                        break;
                    }
                    default: {
                        adapter.fadeToScreen(
                                new ExplorationScreen(new ExplorationSceneInputListener(context.explorationScene)), 0.75f);
                        break;
                    }
                }
            });
        } else {
            // When loading used the preferred event settings, the exploration time is blended into
            // the default graphics scene before fading.
            if (usingPreferredSettings) {
                PulpHero.currentExplorationTime.blendForEventScene(GraphicsScenes.get(GraphicsScenes.Default));
            }
            PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, (context) -> {
                adapter.fadeToScreen(
                        new LevelScreen(context.sceneType, context.scene.inputListener, true, false), 0.75f);
            });
        }
    }

    /**
     * Only combat runs gameplay in an encounter scene built here.
     */
    private boolean hasGameplay() {
        // Update this semantic based on the target to show how Gameplay should behave.
        return target == LevelScreenTarget.EnterCombat;
    }
    
    /**
     * The targets listed here are built and shown as exploration; every other target, EnterCombat
     * included, becomes an encounter LevelScreen.
     */
    private boolean hasExploration() {
        // Update this semantic based on the target to show how Gameplay should behave
        return target == LevelScreenTarget.StartNewGame
                || target == LevelScreenTarget.ContinueGame
                || target == LevelScreenTarget.ReturnFromCombat
                || target == LevelScreenTarget.TeamDiedInCombat
                || target == LevelScreenTarget.OutOfFuel
                || target == LevelScreenTarget.OutOfTime
                || target == LevelScreenTarget.TeamDiedEvent
                || target == LevelScreenTarget.ChangeMap;
    }

    protected void setupUI(Stage stage, Skin skin, StageLayout layout) {
        // StartNewGame, ContinueGame and ChangeMap show the travel loading UI, and the three
        // combat targets show the combat UI. Any other target sets up nothing here.
        switch (target) {
            case StartNewGame:
                setupLoadingScreenTravelUI(stage, skin, layout);
                break;

            case ContinueGame:
            case ChangeMap:
                setupLoadingScreenTravelUI(stage, skin, layout);
                break;

            case EnterCombat:
            case ReturnFromCombat:
            case TeamDiedInCombat:
                setupLoadingScreenCombatUI(skin, layout);
                break;
        }
    }


}
