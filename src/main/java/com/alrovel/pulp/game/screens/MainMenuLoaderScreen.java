/*
 * Loads everything the main menu needs before handing over to MainMenuScreen. The async load step
 * reads the save slot index, optionally synchronizes saves, reconciles the active save slot with
 * what is on disk, then picks a menu scene and its settings. The base class then drives the build
 * hooks in order: onSceneBuildStart creates the graphics builder from the loaded sceneData and
 * settingsData, onSceneBuildAsync compiles it, and onSceneBuildComplete installs the graphics
 * scene and an Encounter game scene over the same rooms. When the voxel scene is finished, the
 * screen fades to the menu with the same target.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.game.scene.GameSceneBuilder;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.meta.ExplorationTimeSerializeData;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneBuilder;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.graphics.scene.modules.ModuleTable;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

class MainMenuLoaderScreen extends AbstractLevelLoaderScreen {

    /**
     * Decides both whether saves are synchronized and which loading UI is shown; it is also passed
     * on to MainMenuScreen.
     */
    private final LevelScreenTarget target;

    /**
     * Set in onSceneBuildStart and used by the two later build hooks, so it is null before the
     * build phase begins.
     */
    private GraphicsSceneBuilder graphicsSceneBuilder;

    MainMenuLoaderScreen( LevelScreenTarget target ) {
        super( GraphicsScenes.Default, true, true );
        this.target = target;
        this.doNotWaitForShadowSpritesLoaded = PulpHero.deferLoadShadowSprites;
    }

    @Override protected void onLevelLoadStart() {
    }

    @Override protected void onLevelLoadAsync() {
        // read save slot information
        GameSaveSlotIndex.readAll();

        // if on MainMenu, synchronize the saves as well
        if( target == LevelScreenTarget.LoadMainMenu ) {
            // A positive result means synchronization changed the stored saves, so the index is
            // read again to pick them up.
            int retval = PulpHero.social.synchronizeSaves();
            if( retval > 0 ) GameSaveSlotIndex.readAll();
        }
        // load/reset the currently active save game
        GameSaveSlotIndex activeSaveSlot = PulpHero.settings.game.activeSaveSlot;
        // The override is applied before the reconcile step below, so in demo mode the stored
        // setting is also reset to NONE.
        if( PulpHero.rezzedDemoMode ) {
            // on demo-mode the player can never have a currently active save game
            activeSaveSlot = GameSaveSlotIndex.NONE;
        }
        // Any slot that is missing on disk or fails to load with an IOException becomes NONE here,
        // and is then handled by the fallback below.
        if( activeSaveSlot != GameSaveSlotIndex.NONE ) {
            try {
                if( activeSaveSlot.exists() ) {
                    PulpHero.currentSaveSlot = GameSaveSlot.load(activeSaveSlot);
                } else {
                    activeSaveSlot = GameSaveSlotIndex.NONE;
                }
            } catch( IOException e ) {
                activeSaveSlot = GameSaveSlotIndex.NONE;
            }
        }
        // Writing NONE back to the settings keeps them consistent with currentSaveSlot.
        // selectAndLoadMainMenuScene reads the settings rather than the local variable.
        if( activeSaveSlot == GameSaveSlotIndex.NONE ) {
            PulpHero.settings.game.activeSaveSlot = GameSaveSlotIndex.NONE;
            PulpHero.currentSaveSlot = GameSaveSlot.createDummy();
        }
        // select and load main menu scene
        selectAndLoadMainMenuScene();
    }

    /**
     * The adventure-specific menu scene is tried first. If there is no active adventure, or its
     * JSON file does not exist, the default adv00 scene is used with a random party.
     */
    private void selectAndLoadMainMenuScene() {
        FileHandle levelPath = null;
        if( PulpHero.settings.game.activeSaveSlot.hasActiveAdventure() ) {
            // if there is an active adventure, choose a level scene based on the waypoint id
            AdventureConfiguration adventure = PulpHero.adventures.getAdventureById(PulpHero.currentSaveSlot.getExplorationAdventureId());
            levelPath = PathResolver.resolveAssetFile("scenes/menu/mainMenu_" + adventure.desc.waypointSetId + ".json");
            // overwrite current sceneSettingsKey with random time
            ExplorationTime.loadSceneSettings(adventure.sceneSettingsGroup, true);
        }
        // When the adventure file is missing, the adventure scene settings loaded above are
        // replaced by the null-group call below.
        if( levelPath == null || !levelPath.exists() ) {
            // no adventure-specific scene available, so just create a random party
            createRandomPlayerParty();
            levelPath = PathResolver.resolveAssetFile("scenes/menu/mainMenu_adv00.json");
            // overwrite current sceneSettingsKey with random time
            ExplorationTime.loadSceneSettings(null, true);
        }
        // load scene data
        sceneData = SceneData.readJson(levelPath);
        // load scene settings
        if( PulpHero.settings.game.activeSaveSlot == GameSaveSlotIndex.NONE ) {
            // create default scene settings if there is no active save slot
            settingsData = SceneSettingsData.readJson(sceneData, false);
        } else {
            // use scene settings matching a random time-of-day
            ExplorationTimeSerializeData timeData = new ExplorationTimeSerializeData();
            // The time of day is always a multiple of 120, for example a draw of 3 gives 360. It
            // is then mapped to a named settings file.
            timeData.timeOfDay = 120 * PulpHero.volatileRandom.nextInt(11);
            String settingsName = ExplorationTime.getSceneSettingsNameForTime(timeData);
            settingsData = SceneSettingsData.readJson(settingsName, true);
        }
        // place random modules to decorate the scene
        String[] moduleGroups = new String[]{};
        // The module group array is empty, so no groups are passed for the random placement.
        new ModuleTable().placeRandomModules(sceneData, moduleGroups, null, true);

    }

    /**
     * Fills the current save slot with a randomly sized party drawn from the unlocked characters,
     * for use by the default menu scene.
     */
    private void createRandomPlayerParty() {
        int partySize = PulpHero.volatileRandom.nextInt(2, 4);
        Array<String> unlockedChars = PulpHero.currentSaveSlot.getCopyOfUnlockedCharacters();
        Array<ExplorationMemberSerializeData> partyMemberData = new Array<>(partySize);
        // Each draw removes the chosen id from the list, so no character is picked twice. Dog
        // entities are skipped without decrementing partySize, so the loop keeps drawing until
        // enough non-dog members are found.
        while( partySize > 0 ) {
            int randomIndex = PulpHero.volatileRandom.nextInt(unlockedChars.size - 1);
            String entityId = unlockedChars.removeIndex(randomIndex);
            final Entity entity = PulpHero.entities.getEntityOfType(0, entityId);
            if( entity.entityType == Entity.EntityType.Dog ) {
                continue;
            }
            partyMemberData.add(entity.writeToEntityData(new ExplorationMemberSerializeData(), false));
            partySize--;
        }
        Party party = Party.create(partyMemberData);
        PulpHero.currentSaveSlot.storeExplorationParty(party, false, false);
    }

    @Override protected void onLevelLoadComplete() {
    }

    @Override protected void onSceneBuildStart() {
        // The sceneData and settingsData fields must already have been filled by the load phase,
        // because the builder reads them here.
        graphicsSceneBuilder = new GraphicsSceneBuilder(graphicsSceneType, sceneData.rooms, settingsData, Vector2.Zero);
    }

    @Override protected void onSceneBuildAsync() {
        graphicsSceneBuilder.compileAsync(false);
    }

    @Override protected void onSceneBuildComplete() {
        GraphicsScenes.set(graphicsSceneType, graphicsSceneBuilder.build(true));
        // The Encounter scene reuses the same rooms and cloud settings as the graphics scene just
        // installed. It has no UI and no exploration scene.
        PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, context -> {
            GameSceneBuilder gameSceneBuilder = new GameSceneBuilder(sceneData.rooms, sceneBorder, true, true,
                    GraphicsScenes.Default, Graphics.sceneView, new GameUI.NoUI(), true, settingsData.clouds);
            context.scene = gameSceneBuilder.build();
            context.explorationScene = null;
        });
    }

    @Override protected void onVoxelSceneComplete() {
        // The target is passed through so that MainMenuScreen can choose between the logo intro
        // and the direct camera jump.
        adapter.fadeToScreen(new MainMenuScreen(target), 0.75f, 2.5f);
    }

    @Override protected void setupUI( Stage stage, Skin skin, StageLayout layout ) {
        GameProgressState state = PulpHero.progress.getCurrentState();
        // In demo mode, a win or fail state shows the end-of-demo image instead of the title.
        // Targets other than LoadMainMenu get no extra loading UI.
        boolean showEndDemoImage = PulpHero.rezzedDemoMode && GameProgressState.isWinOrFailState(state);
        if( showEndDemoImage ) {
            LayoutGroup group = layout.get("LoadingScreenWhiteBackground", LayoutGroup.class);
            group.setVisible(true);
            Image background = layout.get("LoadingScreenEndDemoImage", Image.class);
            background.setVisible(true);
        } else {
            switch( target ) {
                case LoadMainMenu:
                    setupLoadingScreenTitleUI(skin, layout);
                    break;
            }
        }
    }

}
