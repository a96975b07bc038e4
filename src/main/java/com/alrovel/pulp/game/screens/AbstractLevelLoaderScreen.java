/*
 * Drives a level load behind a loading screen as a per-frame state machine. update first lets
 * deferred assets finish, then runs a level-reading job and a scene-building job through the
 * subclass hooks, then waits for voxel scene updates before refreshing lights. Subclasses read the
 * level with loadSceneData and build the scene with the buildGraphicsScene methods, which store
 * the result in GraphicsScenes under graphicsSceneType so later steps can fetch it. A 0 to 1000
 * progress counter drives both the travel line drawn by WaypointCanvas and the click-to-proceed
 * label. The last step is reached only once that counter hits 1000 and any required click has
 * arrived.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.concurrent.AsyncTask;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ActorTools;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.AbstractSceneBuilder;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.game.scene.SceneGeneratorOutputParser;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.game.scene.generator.ThirdGenExplorationGenerator;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.ui.utils.LoadingScreenWaypoints;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsSceneBuilder;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.resources.Cursors;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.graphics.scene.modules.ModuleTable;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tow.level.Room;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * level loaders subclass from this.
 * <p/>
 * Splits reading the level and building the GraphicsScene into steps that run behind a loading screen.
 */
abstract class AbstractLevelLoaderScreen extends AsyncLoaderScreen {
    /**
     * Filled by loadSceneData and read by buildGraphicsSceneStart, so it is null until a level has
     * been read.
     */
    protected SceneData sceneData;
    /**
     * Stays ZERO unless loadSceneData receives generator output, which supplies the border.
     */
    protected IntVector2 sceneBorder = IntVector2.ZERO;
    /**
     * Read from sceneData at the end of loadSceneData, after every branch has had its chance to
     * pick the settings name, and handed to the scene builder.
     */
    protected SceneSettingsData settingsData;
    /**
     * Key under which the built scene is stored in GraphicsScenes; enter refuses to start if a
     * scene is already stored under it.
     */
    protected final GraphicsScenes graphicsSceneType;
    protected boolean usingPreferredSettings;
    /**
     * Set by loadSceneData when exploration output is given. It is passed to the generator parse,
     * skips scene settings selection there and is forwarded to compileAsync.
     */
    private boolean isBuildingExplorationScene;

    /**
     * Current step of the update state machine, 0 through 7; 7 matches no case, so the switch then
     * does nothing.
     */
    private final AtomicInteger status = new AtomicInteger(0);
    /**
     * Loading progress in thousandths: steps 1 to 4 each add 100, step 5 maps voxel jobs onto 400
     * to 1000, and 1000 counts as full.
     */
    private final AtomicInteger progress = new AtomicInteger(0);
    /**
     * Holds whichever job is running: step 1 stores the level job here and step 3 replaces it with
     * the scene job.
     */
    private AsyncTask<Job> task;

    /**
     * Time budget per frame handed to repeatUntilElapsed in steps 0, 2, 4 and 5.
     */
    protected int maximumWaitForLoadingThreadMs = 50;
    protected boolean doNotWaitForShadowSpritesLoaded = true;
    /**
     * Peak number of pending voxel jobs seen in step 5; starting at 1 keeps the progress formula
     * from dividing by zero when no job was ever pending.
     */
    private int maxJobsPending = 1;
    private int numJobsPending = 0;

    public final boolean SAVE_GENERATOR_BACKUPS = false;

    AbstractLevelLoaderScreen(GraphicsScenes graphicsSceneType, boolean withUI, boolean withLoadingIcon) {
        super(withUI, withLoadingIcon);
        this.graphicsSceneType = graphicsSceneType;
    }

    @Override public void enter(GameScreen previous) {
        super.enter(previous);
        // The scene slot must be free, since the build step will fill it; a scene left over from
        // an earlier screen throws here.
        if (GraphicsScenes.isSet(graphicsSceneType))
            throw new GdxRuntimeExceptionWithLog(PulpHero.log, "{}: scene {} already set!", getClass().getSimpleName(), graphicsSceneType);
        Cursors.set(Cursors.WAIT);
        // Installs the touch listener only if a click-to-proceed label was set up before this
        // point; otherwise input is left unchanged.
        setupClickToProceedListener();
    }

    @Override public void leave(GameScreen next) {
        super.leave(next);
        // Resizes the scene view to the window with the last flag false, while the title layout
        // resizes it with true.
        Graphics.sceneView.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, false);
    }

    @Override public void update(float frameDeltaTime, float simulationDeltaTime) {
        super.update(frameDeltaTime, simulationDeltaTime);
        // Nothing advances while a fade runs, so no step starts mid-fade.
        if (fadeEnabled) return;
        switch (status.get()) {
            case 0: //wait for deferred assets
                // The result is used as "deferred assets still loading"; the step advances only
                // once it is false.
                boolean pending = repeatUntilElapsed(maximumWaitForLoadingThreadMs, () ->
                        !Graphics.assets.checkDeferredLoadAsync(PulpHero.executor, doNotWaitForShadowSpritesLoaded, false));
                if (!pending) status.incrementAndGet();
                break;

            case 1:
                onLevelLoadStart();
                // onLevelLoadStart has just run on this thread; the job then calls
                // onLevelLoadAsync and onLevelLoadComplete.
                task = execute(new LevelLoadJob());
                status.incrementAndGet();
                advanceLoadingProgress(100);
                break;
            case 2:
                //keep loading deferred assets while the job runs
                repeatUntilElapsed(maximumWaitForLoadingThreadMs, () ->
                        !Graphics.assets.checkDeferredLoadAsync(PulpHero.executor, true, true));
                // Deferred loading keeps running with different flags and its result is ignored;
                // only the job's completion moves the step on, and await is reached only after
                // isCompleted is true.
                if (task.isCompleted()) {
                    await(task);
                    status.incrementAndGet();
                    advanceLoadingProgress(100);
                }
                break;

            case 3:
                onSceneBuildStart();
                task = execute(new SceneBuildJob());
                status.incrementAndGet();
                advanceLoadingProgress(100);
                break;
            case 4:
                //keep loading deferred assets while the job runs
                repeatUntilElapsed(maximumWaitForLoadingThreadMs, () ->
                        !Graphics.assets.checkDeferredLoadAsync(PulpHero.executor, false, false));
                if (task.isCompleted()) {
                    await(task);
                    // The scene job must have stored the scene under graphicsSceneType by now;
                    // reorderSpriteAssets is called once, right after that job completes.
                    GraphicsScene scene = GraphicsScenes.get(graphicsSceneType);
                    scene.reorderSpriteAssets();
                    status.incrementAndGet();
                    advanceLoadingProgress(100);
                }
                break;
            case 5: //wait for voxel scene updates and deferred loading to finish
                // Each poll counts work as pending while any voxel job remains or deferred assets
                // are still loading, and tracks the peak job count.
                boolean pending2 = repeatUntilElapsed(maximumWaitForLoadingThreadMs, () -> {
                    GraphicsScene scene = GraphicsScenes.get(graphicsSceneType);
                    numJobsPending = scene.checkVoxelSceneUpdates();
                    maxJobsPending = Math.max(numJobsPending, maxJobsPending);
                    boolean doneLoading = Graphics.assets.checkDeferredLoadAsync(PulpHero.executor, doNotWaitForShadowSpritesLoaded, false);
                    return numJobsPending > 0 || !doneLoading;
                });
                if (!pending2) {
                    // With the work done, progress climbs 100 per frame until it reaches 1000 and
                    // any required click has arrived, so the final step waits on that click.
                    if (isLoadingProgressComplete()) {
                        status.incrementAndGet();
                    } else {
                        advanceLoadingProgress(100);
                    }
                } else {
                    // Integer math maps the share of finished voxel jobs onto 400 to 1000. With a
                    // peak of 8 and 2 pending, p = 600 - 1200 / 8 = 450 and progress becomes 850,
                    // never lowered below its current value.
                    int p = 600 - (600 * numJobsPending / maxJobsPending);
                    setLoadingProgress(400 + p, true);
                }
                break;
            case 6: {
                // The subclass hook runs before the lights are refreshed, and the status then
                // moves to 7.
                onVoxelSceneComplete();
                GraphicsScene scene = GraphicsScenes.get(graphicsSceneType);
                scene.refreshAllLights();
                status.incrementAndGet();
            }
            break;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // LEVEL LOAD JOB (used to read the file)
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /** load jobs: on the main libgdx render thread */
    protected abstract void onLevelLoadStart();

    /** load jobs: called from the loading job */
    protected abstract void onLevelLoadAsync();

    /** load jobs: called when the loading job is done */
    protected abstract void onLevelLoadComplete();

    /** load job reading the level */
    private class LevelLoadJob extends Job {
        /**
         * Forwards the job's load and done calls to the subclass level hooks.
         */
        @Override void load() { onLevelLoadAsync(); }
        @Override void done() { onLevelLoadComplete(); }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // SCENE BUILD JOB (used to build the GraphicsScene in the background)
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /** load jobs: on the main libgdx render thread */
    protected abstract void onSceneBuildStart();
    /** load jobs: called from the loading job */
    protected abstract void onSceneBuildAsync  ();
    /** load jobs: called when the loading job is done */
    protected abstract void onSceneBuildComplete();
    /** load jobs: on the main libgdx render thread */
    protected abstract void onVoxelSceneComplete();

    /** load job building the scene */
    private class SceneBuildJob extends Job {
        /**
         * Same forwarding as LevelLoadJob, but to the scene build hooks.
         */
        @Override void load() { onSceneBuildAsync(); }
        @Override void done() { onSceneBuildComplete(); }
    }

    /**
     * Every progress change re-checks whether the click-to-proceed label should appear.
     */
    private void advanceLoadingProgress(int progress) {
        this.progress.addAndGet(progress);
        showClickToProceedLabel();
    }

    private void setLoadingProgress(int progress, boolean doNotDecrease) {
        // With doNotDecrease a lower value is ignored, so the bar never moves backward when the
        // count of pending voxel jobs rises again.
        if (doNotDecrease)
            progress = Math.max(progress, this.progress.get());
        this.progress.set(progress);
        showClickToProceedLabel();
    }

    private float getLoadingProgressPercentage () {
        // Used by WaypointCanvas.draw. 1000 maps to 1.0, and the extra 100 steps added in step 5
        // are clamped.
        return MathUtils.clamp(progress.get() / 1000f, 0, 1);
    }

    private boolean isLoadingProgressComplete() {
        // A pending click holds the state machine in step 5 even when progress is full.
        return !waitForClickToProceed && progress.get() >= 1000;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // client level loading code
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    void loadSceneData(FileHandle levelPath, LevelGeneratorOutput generatorOutput, ExplorationGeneratorOutput explorationGeneratorOutput, String preferredSettingName, boolean placeModulesCheckBounds) {
        // The steps below depend on which generator outputs are non-null. With both null, only
        // settings loading and module placement run, with a null seed.
        sceneData = SceneData.readJson(levelPath);
        long[] placeModulesSeed = null;
        if (generatorOutput != null) {
            // The first room is taken as the main room and parsed against the generator output.
            Room mainRoom = new Room(sceneData.rooms.first());
            sceneBorder = new IntVector2(generatorOutput.border);
            isBuildingExplorationScene = explorationGeneratorOutput != null;

            SceneGeneratorOutputParser.parse(mainRoom, generatorOutput, isBuildingExplorationScene);
            if (!isBuildingExplorationScene) {
                // The callback writes the chosen name into sceneData, and the returned flag
                // records whether the preferred name was the one used.
                usingPreferredSettings = SceneGeneratorOutputParser.selectSceneSettings(generatorOutput, preferredSettingName, settingsName -> {
                    sceneData.settingsName = settingsName;
                });
                String settingsSuffix = SceneSettingsData.getSuffix();
                boolean hasSettingsSuffix = settingsSuffix != null && !settingsSuffix.isEmpty();
                // The underscore and the suffix are logged only when the suffix is non-empty.
                PulpHero.log.info("- using scene setting: {}{}{}", sceneData.settingsName, hasSettingsSuffix ? "_" : "", hasSettingsSuffix ? settingsSuffix : "");
                PulpHero.log.info("- using preferred scene setting: {}", usingPreferredSettings);
            }
            placeModulesSeed = generatorOutput.seed;
        }

        // With both outputs present, modules are first placed with the level generator's seed; the
        // final placement below then uses the exploration seed.
        if (generatorOutput != null) if (explorationGeneratorOutput != null) {
            String[] moduleGroups = new String[] { };
            new ModuleTable().placeRandomModules(sceneData, moduleGroups, placeModulesSeed, placeModulesCheckBounds);
        }

        if (generatorOutput != null) if (explorationGeneratorOutput != null) {
            RoomData roomData = sceneData.rooms.first();
            // The first room's existing module slots are cleared before the exploration output
            // prepares its merge slots.
            roomData.collisionLayer.moduleSlots.clear();
            explorationGeneratorOutput.prepareMergeSlots(sceneData);
            saveBackup(new Room(sceneData.rooms.first()), generatorOutput.seed);
        }

        if (explorationGeneratorOutput != null) {
            // Adventure lookup falls back in order: the selected adventure id, then the save
            // slot's exploration adventure, then the fixed trailer adventure, which also wins
            // whenever editor mode is on. A test adventure turns on event parser debug mode.
            PulpHero.currentAdventure = null;
            if (PulpHero.adventureId != null) {
                PulpHero.currentAdventure = PulpHero.adventures.getAdventureById(PulpHero.adventureId);
                if (PulpHero.currentAdventure != null && PulpHero.currentAdventure.isTestAdventure) EventNodeParser.inDebugMode = true;
            }
            if (PulpHero.currentAdventure == null) {
                PulpHero.currentAdventure = PulpHero.adventures.getAdventureById(PulpHero.currentSaveSlot.getExplorationAdventureId());
            }
            if (PulpHero.currentAdventure == null || PulpHero.startInEditorMode) {
                PulpHero.currentAdventure = PulpHero.adventures.getAdventureById("adventureTrailer");
            }
            // Existing nodes mean a saved exploration map is reused and only the scene's module
            // slots are replaced. With no nodes, a new map is generated and stored in the save
            // slot, the player is copied into the current player data, and the settings name is
            // taken from the exploration time.
            if (explorationGeneratorOutput.nodes.size > 0) {
                explorationGeneratorOutput.replaceSceneModuleSlots(sceneData);
            } else {
                //hook up stencils with their respective module slots
                hookUpStencilsWithModuleSlots(sceneData.rooms.first());
                GameSaveSlot saveSlot = PulpHero.currentSaveSlot;
                new ThirdGenExplorationGenerator().generate(explorationGeneratorOutput, sceneData.rooms, PulpHero.currentAdventure);
                saveSlot.storeExplorationMapState(explorationGeneratorOutput.nodes, explorationGeneratorOutput.firstNode, explorationGeneratorOutput.outOfFuelEvent, explorationGeneratorOutput.teamDiedEvent, explorationGeneratorOutput.helpNeededEvent, explorationGeneratorOutput.helpDiedEvent, explorationGeneratorOutput.rescueNeededEvent, explorationGeneratorOutput.teamDiedDogEvent, explorationGeneratorOutput.slots, explorationGeneratorOutput.dynamicEventsList,  explorationGeneratorOutput.usedEventsList, explorationGeneratorOutput.riskQuotientHistory  , explorationGeneratorOutput.currenRistkQuotient, explorationGeneratorOutput.jeepBackupList);
                saveSlot.storeExplorationState(null, explorationGeneratorOutput.player, explorationGeneratorOutput.time, true, false, true);
                explorationGeneratorOutput.player.copyTo(PulpHero.currentPlayerData);
                sceneData.settingsName = ExplorationTime.getSceneSettingsNameForTime(explorationGeneratorOutput.time);
            }
            placeModulesSeed = explorationGeneratorOutput.seed;
        }

        // currentAdventure is read here even when no exploration output was given, so an adventure
        // must already be set in that case.
        ExplorationTime.loadSceneSettings(PulpHero.currentAdventure.sceneSettingsGroup);
        settingsData = SceneSettingsData.readJson(sceneData, true);
        PulpHero.progress.storeSceneSettingsName(sceneData.settingsName);

        //place modules
        String[] moduleGroups = new String[] { };
        // The seed is null with no generator output at all, the level generator's seed with only
        // that output, and the exploration seed whenever exploration output is given.
        new ModuleTable().placeRandomModules(sceneData, moduleGroups, placeModulesSeed, placeModulesCheckBounds);
    }

    /**
     * Links each module slot to the first connected map slot whose bounds contain the slot's
     * origin. Slots outside every map slot keep their current parent, and the cost grows with
     * module slots times map slots.
     */
    private void hookUpStencilsWithModuleSlots(RoomData room) {
        for (int i = 0; i < room.collisionLayer.moduleSlots.size; i++) {
            RoomModuleSlotData slot = room.collisionLayer.moduleSlots.get(i);
            for (int j = 0; j < room.collisionLayer.connectedMapSlots.size; j++) {
                Slot mapSlot = room.collisionLayer.connectedMapSlots.get(j);
                if (mapSlot.bounds.contains(slot.bounds.orig)) {
                    slot.parentSlot = mapSlot;
                    break;
                }
            }
        }
    }

    private void relocateSceneData(SceneData sceneData, boolean checkTiles, boolean checkCollision) {
        // Shifts all rooms so the scene bounds start at the origin: the bounds origin is scaled by
        // -32, so an origin of (2, -1) gives an offset of (-64, 32).
        IntRectangle bounds = AbstractSceneBuilder.calculateSceneBounds(sceneData.rooms, checkTiles, checkCollision);
        IntVector2 offset = new IntVector2(bounds.orig).mul(-32);
        Iterables.forEach(sceneData.rooms, roomData -> roomData.relocate(offset, bounds));
    }

    private void saveBackup(Room room, long[] seed) {}

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // scene builder code
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    GraphicsSceneBuilder buildGraphicsSceneStart() {
        // Builds from the loaded rooms and settings, so loadSceneData must have run first.
        return new GraphicsSceneBuilder(graphicsSceneType, sceneData.rooms, settingsData, Vector2.Zero);
    }

    void buildGraphicsSceneAsync(GraphicsSceneBuilder builder, IntBoundingBox visibleAabb) {
        // The exploration flag set by loadSceneData is passed through to the compile.
        builder.compileAsync(visibleAabb, isBuildingExplorationScene);
    }

    void buildGraphicsSceneCompleted(GraphicsSceneBuilder builder) {
        // Stores the finished scene under graphicsSceneType, where step 4 of update fetches it.
        GraphicsScenes.set(graphicsSceneType, builder.build(true));
    }

    /**
     * Second path: a scene with a prebuilt simulation is stored first, and
     * buildGraphicsScenePrebuiltSimulationCompleted later finishes the same builder for the given
     * bounds.
     */
    void buildGraphicsScenePrebuildSimulation(GraphicsSceneBuilder builder) {
        GraphicsScenes.set(graphicsSceneType, builder.prebuildSimulation(true));
    }

    void buildGraphicsScenePrebuiltSimulationCompleted(GraphicsSceneBuilder builder, IntBoundingBox aabb) {
        builder.buildWithPrebuiltSimulation(aabb);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // loading screen
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    private Group loadingScreenGroup;
    private Group progressLayer;
    private WaypointCanvas canvas;

    /**
     * Set true by setupClickToProceedLabel and cleared by the first touch; while true the state
     * machine cannot leave step 5.
     */
    private boolean waitForClickToProceed = false;
    private Label clickToProceedText;

    /**
     * The drawable name is the save slot adventure's photo plus the suffix, falling back to
     * adv_tutorial; with no adventure found, the _map suffix gives adv_tutorial_map.
     */
    private Drawable getAdventurePhotoDrawable(Skin skin, String suffix) {
        String photoName = null;
        String adventureId = PulpHero.currentSaveSlot.getExplorationAdventureId();
        AdventureConfiguration adventure = PulpHero.adventures.getAdventureById(adventureId);
        if (adventure != null) photoName = adventure.info.photo;
        if (photoName == null) photoName = "adv_tutorial";
        return skin.getDrawable(photoName + suffix);
    }

    private static AdventureConfiguration.Desc getAdventureDesc() {
        AdventureConfiguration adventure = PulpHero.adventures.getAdventureById(PulpHero.currentSaveSlot.getExplorationAdventureId());
        // Returns a new empty Desc when the save slot's adventure is unknown, so callers need no
        // null check.
        return adventure != null ? adventure.desc : new AdventureConfiguration.Desc();
    }

    void setupLoadingScreenBlankUI(StageLayout layout) {
        loadingScreenGroup = layout.get("LoadingScreenGroup", LayoutGroup.class);
        loadingScreenGroup.addAction(Actions.sequence(Actions.alpha(0), Actions.visible(true), Actions.fadeIn(0.3f, Interpolation.linear)));
        // The blank layout hides the background and both map images and shows only the fading
        // group.
        Image background = layout.get("LoadingScreenBackgroundImage", Image.class); background.setVisible(false);
        Image mapImage   = layout.get("LoadingScreenMapImage"      , Image.class); mapImage.setVisible(false);
        Image mapFrame   = layout.get("LoadingScreenMapFrame"      , Image.class); mapFrame.setVisible(false);
    }

    void setupLoadingScreenTitleUI(Skin skin, StageLayout layout) {
        setupLoadingScreenBlankUI(layout);
        // The view is resized with the last flag true here; leave resizes it back with false.
        Graphics.sceneView.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, true);
        int upscale = Graphics.sceneView.getPixelUpscale(1);
        Drawable drawable = skin.getDrawable("pathwayTitleScreen01");
        // Scales the title to twice the window width in upscaled pixels: a 1920 wide window with
        // upscale 2 and a 480 wide drawable gives 2 * 960 / 480 = 4.
        float scale = 2f * ((float)Gdx.graphics.getWidth() / upscale) / drawable.getMinWidth();
        Image title = ActorTools.createImage(drawable);

        Table table = new Table();
        table.setFillParent(true);
        table.add(title).center().size(drawable.getMinWidth() * scale, drawable.getMinHeight() * scale).row();
        Graphics.assets.uiStage.addActor(table);
        // Z index 0 puts the title behind the other actors on the UI stage.
        table.setZIndex(0);
    }

    void setupLoadingScreenMapOnlyUI(Skin skin, StageLayout layout, boolean ctp) {
        setupLoadingScreenMapOnlyUI(skin, layout, ctp, false);
    }

    private void setupLoadingScreenMapOnlyUI(Skin skin, StageLayout layout, boolean ctp, boolean endPointOnly) {
        loadingScreenGroup = layout.get("LoadingScreenGroup", LayoutGroup.class);
        loadingScreenGroup.addAction(Actions.sequence(Actions.alpha(0), Actions.visible(true), Actions.fadeIn(0.3f, Interpolation.linear)));

        Image mapImage   = layout.get("LoadingScreenMapImage", Image.class);
        mapImage.setDrawable(getAdventurePhotoDrawable(skin, "_map"));
        Image mapFrame   = layout.get("LoadingScreenMapFrame", Image.class);
        mapFrame.setDrawable(getAdventurePhotoDrawable(skin, "_map_frame"));

        progressLayer = layout.get("LoadingScreenProgressLayer", LayoutGroup.class);

        // Outside release builds the waypoint file is read again on every setup.
        if (!PulpHeroVersion.RELEASE)
            PulpHero.loadingScreenWaypoints = LoadingScreenWaypoints.readJson(PathResolver.resolveAssetFile("config/misc/loadingScreenWaypoints.json"));

        //waypoint markers on the map
        AdventureConfiguration.Desc adventureDesc = getAdventureDesc();
        LoadingScreenWaypoints.Set waypoints = PulpHero.loadingScreenWaypoints.getWaypoints(adventureDesc.waypointSetId);
        if (waypoints != null) {
            // Index 0, the start point, never gets a marker, and endPointOnly keeps only the last
            // one. With five points, markers go to 1 through 4, or only to 4 with endPointOnly; a
            // single point gets none.
            int first = endPointOnly ? Math.max(1, waypoints.points.length - 1) : 1;
            for (int i = first; i < waypoints.points.length; i++) {
                String drawable;
                // The end marker wins over the current marker when the current waypoint is the
                // last one.
                if (i == waypoints.points.length-1) {
                    drawable = "mapEndLocation";
                } else if (i == adventureDesc.currentWaypoint) {
                    drawable = "mapCurrentLocation";
                } else {
                    drawable = "mapNextLocation";
                }
                Image img = ActorTools.createImage(skin, drawable);
                IntVector2 pos = waypoints.points[i];
                int halfWidth  = MathUtils.floor(0.5f * img.getWidth ());
                int halfHeight = MathUtils.floor(0.5f * img.getHeight());
                // Waypoint coordinates are doubled to layer space and the image is centred on
                // them, less one pixel: a 16 by 12 marker at (100, 50) lands at (191, 93).
                img.setPosition(2 * pos.x - halfWidth - 1, 2 * pos.y - halfHeight - 1);
                progressLayer.addActor(img);
            }
        }

        // Only with ctp does the screen wait for a click before finishing.
        if (ctp) setupClickToProceedLabel(layout);
    }

    private void setupProgressCanvas(Skin skin) {
        setupProgressCanvas(skin, true);
    }

    private void setupProgressCanvas(Skin skin, boolean showLoadingProgress) {
        AdventureConfiguration.Desc adventureDesc = getAdventureDesc();
        LoadingScreenWaypoints.Set waypoints = PulpHero.loadingScreenWaypoints.getWaypoints(adventureDesc.waypointSetId);
        // Without a waypoint set no canvas is created and canvas stays null.
        if (waypoints == null) return;
        canvas = new WaypointCanvas(skin, waypoints, adventureDesc.currentWaypoint, showLoadingProgress);
        // Index 0 draws the travel lines under the markers already added.
        progressLayer.addActorAt(0, canvas);
    }

    private void setupPaperImageAndLabel(StageLayout layout, String localizedText) {
        Image paperImage = layout.get("LoadingScreenPaperImage", Image.class);
        paperImage.setVisible(true);
        Label paperLabel = layout.get("LoadingScreenPaperText", Label.class);
        paperLabel.setVisible(true);
        paperLabel.setAlignment(Align.top, Align.left);
        paperLabel.setText(localizedText);
        paperLabel.setWidth(740 - 60);
        paperLabel.layout();
    }

    private void setupClickToProceedLabel(StageLayout layout) {
        clickToProceedText = layout.get("LoadingScreenClickToProceed", Label.class);
        waitForClickToProceed = true;
    }

    private void setupClickToProceedListener() {
        if (!waitForClickToProceed) return;
        // Replaces the current input processor; any touch clears the wait flag and is consumed.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                waitForClickToProceed = false;
                return true;
            }
        });
        // The arrow replaces the wait cursor set in enter, since a click is now expected.
        Cursors.set(Cursors.ARROW);
    }

    private void showClickToProceedLabel() {
        // The label appears only once progress is full, and the visibility check makes the
        // animation start a single time.
        if (progress.get() < 1000) return;
        if (clickToProceedText != null && !clickToProceedText.isVisible()) {
            // Fades in over half a second, then pulses forever between half and full alpha,
            // holding full alpha for one second each cycle.
            clickToProceedText.addAction(Actions.sequence(Actions.alpha(0), Actions.visible(true), Actions.alpha(1f, 0.5f),
                    Actions.forever(Actions.sequence(
                            Actions.alpha(0.5f, 0.5f, Interpolation.exp5Out),
                            Actions.alpha(1f, 0.5f, Interpolation.exp5In), Actions.alpha(1f, 1f)))));
            fadeOutLoadingIcon();
        }
    }

    void setupLoadingScreenTravelUI(Stage stage, Skin skin, StageLayout layout) {
        // Travel layout: the map with click-to-proceed, the progress line, a travel overlay with a
        // drop shadow, and a random hint on the paper.
        setupLoadingScreenMapOnlyUI(skin, layout, true);
        setupProgressCanvas(skin);
        Image overlayImage  = layout.get("LoadingScreenTravelOverlayImage" , Image.class); overlayImage.setVisible(true);
        Image overlayShadow = layout.get("LoadingScreenTravelOverlayShadow", Image.class); overlayShadow.setVisible(true);
        Color dropShadowColor = skin.getColor("dropShadow");
        overlayShadow.setColor(dropShadowColor);
        setupPaperImageAndLabel(layout, PulpHero.loadingScreenHints.getRandomHint(PulpHero.volatileRandom));
    }

    void setupLoadingScreenIntroUI(Stage stage, Skin skin, StageLayout layout) {
        setupLoadingScreenMapOnlyUI(skin, layout, true);
        setupProgressCanvas(skin);
        Image photoImage = layout.get("LoadingScreenPhotoImage", Image.class);
        photoImage.setDrawable(getAdventurePhotoDrawable(skin, "_intro"));
        photoImage.setVisible(true);
        // The intro text key is the adventure's localisation group plus _Intro.
        setupPaperImageAndLabel(layout, I18NGroup.GameUI.localize(getAdventureDesc().locaGroupId + "_Intro"));
    }

    void setupLoadingScreenExtroUI(Stage stage, Skin skin, StageLayout layout) {
        // The extro shows only the end marker and no progress canvas.
        setupLoadingScreenMapOnlyUI(skin, layout, true, true);
        Image photoImage = layout.get("LoadingScreenPhotoImage", Image.class);
        photoImage.setDrawable(getAdventurePhotoDrawable(skin, "_extro"));
        photoImage.setVisible(true);
        setupPaperImageAndLabel(layout, I18NGroup.GameUI.localize(getAdventureDesc().locaGroupId + "_Extro"));
    }

    void setupLoadingScreenHintText(Skin skin, StageLayout layout) {
        Image paperImage = layout.get("LoadingScreenPaperImage", Image.class);
        paperImage.setVisible(true);
        setupPaperImageAndLabel(layout, PulpHero.loadingScreenHints.getRandomHint(PulpHero.volatileRandom));
    }

    void setupLoadingScreenCombatUI(Skin skin, StageLayout layout) {
        // Combat loading shows the map without click-to-proceed and draws its travel line at full
        // length instead of following progress.
        setupLoadingScreenMapOnlyUI(skin, layout, false);
        setupLoadingScreenHintText(skin, layout);
        setupProgressCanvas(skin, false);
        Image overlayImage  = layout.get("LoadingScreenEncounterOverlayImage" , Image.class); overlayImage.setVisible(true);
        Image overlayShadow = layout.get("LoadingScreenEncounterOverlayShadow", Image.class); overlayShadow.setVisible(true);
        Color dropShadowColor = skin.getColor("dropShadow");
        overlayShadow.setColor(dropShadowColor);
    }

    private class WaypointCanvas extends Actor {
        private final TextureRegion region;
        private final LoadingScreenWaypoints.Set waypoints;
        private final int current;
        private float progressR = 0f;
        private final Vector2 tmpVec2 = new Vector2();
        private final Affine2 tmpXform = new Affine2();
        private boolean showLoadingProgress = true;

        WaypointCanvas(Skin skin, LoadingScreenWaypoints.Set waypoints, int current, boolean showLoadingProgress) {
            this.region = skin.getRegion("mapTravelLine");
            this.waypoints = waypoints;
            // Clamped so the segment loop in draw stays inside the points array.
            this.current = MathUtils.clamp(current, 0, waypoints.points.length-1);
            this.showLoadingProgress = showLoadingProgress;
        }

        @Override public void draw(Batch batch, float parentAlpha) {
            // Eases toward the real progress by a fifth of the gap each frame: from 0 with
            // progress 0.5 it goes 0.1, then 0.18. Without progress display it stays 1.
            progressR = showLoadingProgress ? MathUtils.lerp(progressR, getLoadingProgressPercentage(), 0.2f) : 1f;
            IntVector2[] points = waypoints.points;
            // Draws one segment per waypoint up to the current one; when current is 0, nothing is
            // drawn.
            for (int i = 0; i < current; i++) {
                IntVector2 src = points[i], dst = points[i + 1];
                // Segment vector in doubled map units: from (10, 10) to (13, 14) it is (6, 8), of
                // length 10.
                tmpVec2.set(2 * (dst.x - src.x), 2 * (dst.y - src.y));
                tmpXform.setToRotation(tmpVec2.angle());
                // Rotation comes first, then a -4 shift across the line centres the 8-pixel-high
                // region, then the move to the doubled source point plus the actor position.
                tmpXform.translate(0, -4);
                tmpXform.preTranslate(2 * src.x + getX(), 2 * src.y + getY());
                float len = tmpVec2.len();
                // Only the last drawn segment grows with progressR; earlier ones are drawn at full
                // length.
                if (i == current-1) //only the current segment follows the loading progress
                    len *= progressR;
                batch.draw(region, len, 8, tmpXform);
            }
        }
    }
}
