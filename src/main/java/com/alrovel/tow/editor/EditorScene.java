/*
 * Keeps the editor's working scene: one editable Room, any further rooms read from the file, the
 * scene settings and the file the scene came from. Scenes load from JSON files or from level
 * generator output. Saves write JSON plus an optional PNG thumbnail rendered from the default
 * graphics scene. Edits either patch that graphics scene in place or, through
 * recompileGraphicsScene, request a full rebuild that runs only when processPostRenderActions is
 * called. update drives timed backups, and unprojectScreenXY maps pointer coordinates onto a z
 * plane.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PixmapUtils;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.alrovel.game.adapter.events.GameWindowResizeEvent;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelDecalBatchSupplier;
import com.alrovel.game.graphics.voxel.VoxelDecalInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSpriteViewInstanceData;
import com.alrovel.game.util.DeferredRunnable;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.game.scene.SceneGeneratorOutputParser;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsSceneBuilder;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.modes.SceneEditModuleMode;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.TileLayer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class EditorScene
{
    /**
     * The room being edited; every load replaces it with a new Room built from the first room in
     * the scene data.
     */
    private Room room;

    /**
     * Null marks an untitled scene: save refuses it, backups use the name "untitled" and the
     * window title shows a placeholder.
     */
    private FileHandle sourcePath;
    /**
     * Rooms after the first in the loaded data. extractSceneData(true) appends them once and then
     * clears this list. saveToFile asks for false, so a save does not write them.
     */
    private Array<Room> extraRooms = new Array<>();
    private SceneSettingsData sceneSettings;
    private String sceneSettingsName = null;
    /**
     * recompileGraphicsScene only schedules this; the rebuild itself runs when
     * processPostRenderActions calls execute.
     */
    private DeferredRunnable deferredRecompileGraphicsScene = new DeferredRunnable();

    /**
     * Compared with the time passed to update, which is treated as seconds.
     */
    private double lastBackupTime = 0.0;

    /**
     * Plane with a Z normal whose offset unprojectScreenXY rewrites on every call.
     */
    private Plane worldPlane = new Plane(Vector3.Z, 0f);
    /**
     * Reused buffer: unprojectScreenXY returns this same instance each time, so a caller that
     * keeps a result across calls has to copy it.
     */
    private IntVector3 pointerScenePosition = new IntVector3();
    private Vector3 pointerScenePositionF = new Vector3();

    /**
     * Set by the room layer view's selection listener, which initAfterUI registers.
     */
    private RoomLayer<?> selectedLayer;

    // if sourcePath is null, then it's an untitled scene
    public EditorScene(SceneData scene, SceneSettingsData settings, FileHandle sourcePath)
    {
        // Uses the private load, which does not schedule a graphics rebuild.
        load(scene, settings, sourcePath);
    }

    /**
     * Needs the Editor.ui widgets to exist already, which is why this is a separate call and not
     * part of the constructor.
     */
    public void initAfterUI()
    {
        Editor.ui.widgets.roomLayerView.addListener((room, layer) ->
        {
            // A mismatch is logged, but the layer is still taken as the selection.
            if(room != this.room) // currently there is only one room
                Editor.log.error("unexpected room/layer selected");

            selectedLayer = layer;
        });
    }

    public void forEachLayer(boolean descending, Consumer<RoomLayer> consumer)
    {
        // Layers are visited in the order room.getSortedLayers gives for the descending flag.
        Iterables.forEach(room.getSortedLayers(descending), consumer::accept);
    }

    public Room getRoom()
    {
        return room;
    }

    /**
     * Builds the data to save or compile: the compacted current room comes first, then every extra
     * room when asked, and the settings name is carried over. Passing true empties extraRooms, so
     * a second call with true returns only the current room.
     */
    private SceneData extractSceneData(boolean addExtraRooms)
    {
        SceneData scene = new SceneData();
        scene.rooms = new Array<> (new RoomData[]{room.compactRoomData()} );

        if(addExtraRooms)
        {
            for(Room extraRoom : extraRooms)
                scene.rooms.add(extraRoom.compactRoomData());

            extraRooms.clear();
        }

        scene.settingsName = sceneSettingsName;

        return scene;
    }

    public void load(FileHandle path)
    {
        load(path, path);
    }

    /**
     * Reads from path but records assignAsPath as the source, so later saves go to assignAsPath.
     * Settings are read by the name stored in the scene, and a graphics rebuild is scheduled.
     */
    public void load(FileHandle path, FileHandle assignAsPath)
    {
        SceneData scene = SceneData.readJson(path);
        SceneSettingsData settings = SceneSettingsData.readJson(scene, false);

        load(scene, settings, assignAsPath);

        recompileGraphicsScene();
    }

    /**
     * Steps to a neighbouring JSON file in the current scene's folder. For example, with files [a,
     * b, c] and b loaded, an advance of -5 clamps to index 0 and loads a. An advance of +1 at c
     * clamps back to 2 and does nothing.
     */
    void loadInSameFolder(int indexAdvance)
    {
        // An untitled scene has no folder and classpath files are not listed, so neither can step.
        if(sourcePath == null || sourcePath.type() == Files.FileType.Classpath)
            return;

        FileHandle sceneFolder = sourcePath.parent();
        FileHandle[] scenes = FileUtils.list(sceneFolder, "json");

        int sceneIndex = ArrayUtils.findIndex(scenes, s -> s.path().equals(sourcePath.path()));
        // The current file is not in the listing, so there is no position to step from.
        if(sceneIndex == -1)
            return;

        int newIndex = MathUtils.clamp(sceneIndex + indexAdvance, 0, scenes.length - 1);
        if(newIndex == sceneIndex)
            return;

        load(scenes[newIndex]);
        // Resets the UI once the new scene is in place.
        Editor.ui.resetAll(false);
    }

    /**
     * Expects at least one room. The first becomes the editable room and the rest go to
     * extraRooms, which is cleared first so rooms of the previous scene do not linger.
     */
    private void load(SceneData scene, SceneSettingsData settings, FileHandle path)
    {
        // currently, there is only one room, so overwrite the first
        room = new Room(scene.rooms.first());

        sceneSettings = settings;
        sceneSettingsName = scene.settingsName;
        sourcePath = path;

        updateWindowTitle(false);

        extraRooms.clear();

        if(scene.rooms.size > 1)
        {
            // load the extra rooms and store them

            for(int i = 1; i < scene.rooms.size; i++)
            {
                extraRooms.add(new Room(scene.rooms.get(i)));
            }
        }
    }

    /**
     * load already schedules a rebuild. The generator output is then parsed into the fresh room,
     * the callback may replace the settings, and refresh bakes the result.
     */
    public void loadFromGeneratorOutput(FileHandle emptyLevelPath, LevelGeneratorOutput generatorOutput)
    {
        // load an empty level
        load(emptyLevelPath);

        // insert the generator output
        SceneGeneratorOutputParser.parse(room, generatorOutput, false);

        SceneGeneratorOutputParser.selectSceneSettings(generatorOutput, null, settingsName ->
        {
            // set scene settings
            sceneSettingsName = settingsName;
            sceneSettings = SceneSettingsData.readJson(settingsName, false);
        });

        // reapply the tiles/sprites
        refresh();
    }

    /**
     * Returns false without writing when the scene is untitled or its file has the empty scene
     * template's name, so save cannot overwrite the template; saveAs has no such check.
     */
    public boolean save(boolean createThumbnail)
    {
        if(sourcePath == null || sourcePath.name().equals(SceneData.getEmptySceneFile().name()))
        {
            // cannot save untitled scene
            // or editing the empty level!
            return false;
        }

        saveAs(sourcePath, createThumbnail);
        return true;
    }

    public void saveAs(FileHandle path, boolean createThumbnail)
    {
        saveToFile(path, createThumbnail);
        // sourcePath changes only after the write, so a write that throws leaves the old path in
        // place.
        sourcePath = path;

        updateWindowTitle(false);
    }

    /**
     * Always writes the JSON. The thumbnail is optional: any RuntimeException while making it is
     * logged and the snapshot fields are zeroed.
     */
    private void saveToFile(FileHandle path, boolean createThumbnail)
    {
        // refresh vertex positions and indices before saving
        refresh();

        // just overwrite the original scene for now
        SceneData scene = extractSceneData(false);

        // write the thumbnail
        if(createThumbnail)
        {
            Pixmap pm = null;
            Pixmap snapshot = null;
            try
            {
                int w = Graphics.sceneView.getRenderWidth();
                int h = Graphics.sceneView.getRenderHeight();
                // These bounds are scaled by 16 below. For example, tb at (10, 5) with size (20,
                // 12) gives x = (10 - 4) * 16 = 96, y = 80, w = 28 * 16 = 448 and h = 20 * 16 =
                // 320. That is 4 tiles of padding on the left and on the right, and 8 extra tiles
                // of height with no shift of y.
                IntRectangle tb = room.queries().getTileBounds(scene.snapshotBounds, 16);
                int x;
                int y;
                if(tb.area() > 0)
                {
                    // add padding, equivalent to a screen
                    x = (tb.orig.x - 4) * 16;
                    y = tb.orig.y * 16;
                    w = (tb.dims.x + 8) * 16;
                    h = (tb.dims.y + 8) * 16;
                }
                else
                {
                    // try for the surface scene
                    GraphicsScenes.forScene(GraphicsScenes.Default, gs -> gs.getBounds(tb));

                    // add y padding for the plinth
                    x = tb.orig.x + tb.dims.x / 2 - Graphics.sceneView.getRenderWidth() / 2;
                    y = tb.orig.y + tb.dims.y / 2 - Graphics.sceneView.getRenderHeight() / 2;
                    w = Math.min(w, tb.dims.x);
                    h = Math.min(h, tb.dims.y + 128);
                }

                // Centre of the capture window, where the camera is placed for the render.
                int xc = x + Graphics.sceneView.getRenderWidth() / 2;
                int yc = y + Graphics.sceneView.getRenderHeight() / 2;

                // temporarily move the camera to get the region to capture
                Vector2 cameraPreviousPosition = new Vector2();
                GraphicsScenes.forScene(GraphicsScenes.Default, scene1 ->
                {
                    // pushView stores the current camera position in cameraPreviousPosition before
                    // moving. The second pushView below moves the camera back there, so the editor
                    // view is unchanged afterwards.
                    scene1.pushView(cameraPreviousPosition, xc, yc);

                    scene1.render(1f, Graphics.sceneView, false);
                    // Effect sprites are turned off for this one render only and switched back on
                    // right after it.
                    Graphics.renderer.setEffectSpritesEnabled(false);
                    Graphics.renderer.render(scene1, Graphics.sceneView, false, false, null, 1f);
                    Graphics.renderer.setEffectSpritesEnabled(true);

                    // restore the camera position
                    scene1.pushView(cameraPreviousPosition, cameraPreviousPosition.x, cameraPreviousPosition.y);
                });

                Color maskColor = Color.MAGENTA;
                pm = new Pixmap(w, h, Pixmap.Format.RGBA8888);
                // The capture uses pm as its target, scene.snapshotCrop as the region and magenta
                // as the mask colour.
                snapshot = Graphics.renderer.captureSnapshot(pm, scene.snapshotCrop, maskColor);

                // PNG is top-left, for some reason
                PixmapUtils.flipY(snapshot);

                // Scaled by 16 before being written with the scene JSON.
                scene.snapshotBounds.orig.mul(16);
                scene.snapshotBounds.dims.mul(16);

                // account for 4 meters being drawn on the left hand side, near the static camera
                scene.snapshotCrop.orig.x -= 64;

                // The thumbnail sits next to the scene with the same base name, e.g. level.json
                // gives level.png.
                FileHandle pngPath = path.parent().child(path.nameWithoutExtension() + ".png");
                PixmapIO.writePNG(pngPath, snapshot);

                // Disposed here on success; the catch block disposes whichever of them was created
                // when a step fails.
                pm.dispose();
                snapshot.dispose();
            }
            catch(RuntimeException e)
            {
                Editor.log.error("Error writing scene snapshot/thumbnail", e);

                if(pm != null)
                    pm.dispose();
                if(snapshot != null)
                    snapshot.dispose();

                // there was a problem, set these values to zero for safe keeping
                scene.snapshotBounds.orig.set(IntVector2.ZERO);
                scene.snapshotBounds.dims.set(IntVector2.ZERO);
                scene.snapshotCrop.orig.set(IntVector2.ZERO);
                scene.snapshotCrop.dims.set(IntVector2.ZERO);
            }
        }

        SceneData.writeJson(path, scene);
    }

    /**
     * Writes the current scene without a thumbnail to a timestamped file in the user's backup
     * folder. sourcePath and the title are left alone, and any exception is only logged.
     */
    private void createBackup()
    {
        try
        {
            FileHandle backupFolder = PulpHero.fileUtils.getUserDocumentFolder("ExampleStudio", "backups");

            // The 'T' in the ISO local date-time becomes '_' and its colons become '-', so the
            // file name holds no colons.
            String dateTime = LocalDateTime.now()
                    .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                    .replace( "T", "_")
                    .replaceAll(":", "-");

            String baseName = this.sourcePath != null ? this.sourcePath.nameWithoutExtension() : "untitled";
            String fileName = baseName + "_" + dateTime + ".json";
            FileHandle backupFile = backupFolder.child(fileName);
            // saveToFile also calls refresh, so queued edits are baked before the backup is taken.
            saveToFile(backupFile, false);

            Editor.log.info("Created backup for current scene to: " + backupFile.path());
        }
        catch (Exception e)
        {
            Editor.log.error("An error occurred whilst creating a backup: ", e);
        }
    }

    /**
     * time is taken as seconds. Example: with lastBackupTime 0 and backupFrequency 5, time 300
     * gives exactly 5.0, which is not greater, so no backup is made. Time 301 gives about 5.02 and
     * triggers one. lastBackupTime moves on even when the backup fails, because createBackup
     * catches its errors.
     */
    public void update(double time)
    {
        // create a backup once the configured number of minutes has passed
        double minutes = (time - lastBackupTime) / 60.0;
        if(minutes > Editor.userConfiguration.backupFrequency)
        {
            createBackup();
            lastBackupTime = time;
        }
    }

    /**
     * Flushes pending edits into the graphics scene. If the module bake or any tile layer produced
     * new batches, a full rebuild is scheduled; otherwise the default scene's voxels and lights
     * are refreshed in place.
     */
    public void refresh()
    {
        boolean batchesCreated = false;
        batchesCreated = EditModes.get(EditModes.SceneEditModule, SceneEditModuleMode.class).bakeQueue();

        for(TileLayer tilelayer : room.tileLayers)
        {
            // Called for every layer, even after an earlier layer returned true, so every queue is
            // flushed.
            if(tilelayer.flushQueue())
                batchesCreated = true;
        }

        if(batchesCreated)
            recompileGraphicsScene();
        else
        {
            GraphicsScenes.forScene(GraphicsScenes.Default, scene ->
            {
                scene.voxels.refresh(Graphics.executor, true);
                scene.refreshAllLights();
            });
        }
    }

    public void recompileGraphicsScene()
    {
        deferredRecompileGraphicsScene.schedule();
    }

    /**
     * Runs the scheduled rebuild, if there is one, through the deferred runnable.
     */
    public void processPostRenderActions()
    {
        deferredRecompileGraphicsScene.execute(() ->
        {
            GraphicsScene sceneBeforeRebuild = GraphicsScenes.get(GraphicsScenes.Default);

            // Returns while the voxel scene is still building, so no rebuild happens on this pass.
            if(sceneBeforeRebuild.isVoxelSceneUpdating())
            {
                Editor.log.error("Can't recompile scene, still updating!");
                return;
            }

            // set sceneSettings to the same settings that were used in the scene load
            SceneData scene = extractSceneData(true);
            // Re-read by the settings name in the extracted data, so an object given to
            // setActiveSettings is replaced by a fresh read of its name.
            sceneSettings = SceneSettingsData.readJson(scene, false);

            // The camera position from the encounter scene context is handed to the
            // GraphicsSceneBuilder.
            Vector2 originalPosition = new Vector2();
            PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, context -> {
                context.scene.view.getGraphicsSceneCameraPosition(originalPosition);
            });

            // clear the current graphics scene before rebuilding
            GraphicsScenes.set(GraphicsScenes.Default, null);

            GraphicsSceneBuilder sceneBuilder = new GraphicsSceneBuilder(GraphicsScenes.Default, scene.rooms, sceneSettings, originalPosition);
            sceneBuilder.compileAsync(false);
            GraphicsScene sceneAfterRebuild = sceneBuilder.build(false);

            GraphicsScenes.set(GraphicsScenes.Default, sceneAfterRebuild);

            // queue-up a event that instructs the UI to re-position itself
            PulpHero.events.signal(event -> {
                event.width = Gdx.graphics.getWidth();
                event.height = Gdx.graphics.getHeight();
            }, GameWindowResizeEvent.class, EventHandler.SignalMode.DEFERRED);
        });
    }

    /**
     * This method and the sprite and decal methods below change the default graphics scene's
     * voxels directly and schedule no rebuild; a default scene must be set.
     */
    public void addSprite(int moduleSortIndex, VoxelSprite voxelSprite, VoxelSpriteViewInstanceData instance)
    {
        GraphicsScenes.get(GraphicsScenes.Default).voxels
                .bakeVoxelSprites(moduleSortIndex, voxelSprite, ArrayUtils.asCollection(instance), null);
    }

    public void removeSprite(int moduleSortIndex, VoxelSprite voxelSprite, VoxelSpriteViewInstanceData instance)
    {
        GraphicsScenes.get(GraphicsScenes.Default).voxels
                .deleteVoxelSprite(moduleSortIndex, voxelSprite, instance);
    }

    public void moveSprite(int moduleSortIndex, VoxelSprite voxelSprite, VoxelSpriteViewInstanceData oldInstance, VoxelSpriteViewInstanceData newInstance)
    {
        GraphicsScenes.get(GraphicsScenes.Default).voxels
                .moveVoxelSprite(moduleSortIndex, voxelSprite, oldInstance, newInstance);
    }

    public void snapSpritePosition(int moduleSortIndex, VoxelSprite voxelSprite, VoxelSpriteViewInstanceData instance, IntVector3 position, IntVector3 axes)
    {
        GraphicsScenes.get(GraphicsScenes.Default).voxels
                .snapVoxelSpritePosition(moduleSortIndex, voxelSprite, instance, position, axes);
    }

    public void snapSpriteAnchor(int moduleSortIndex, VoxelSprite voxelSprite, VoxelSpriteViewInstanceData instance, IntVector3 position, IntVector3 offset, IntVector3 axes)
    {
        GraphicsScenes.get(GraphicsScenes.Default).voxels
                .snapVoxelSpriteAnchor(moduleSortIndex, voxelSprite, instance, position, offset, axes);
    }

    public void snapPosition(IntVector3 position)
    {
        GraphicsScenes.get(GraphicsScenes.Default).voxels.snapPosition(position);
    }

    public void addDecal(int moduleSortIndex, VoxelDecalBatchSupplier supplier)
    {
        GraphicsScenes.get(GraphicsScenes.Default).voxels.bakeVoxelDecals(moduleSortIndex, supplier, null);
    }

    public void removeDecal(int moduleSortIndex, VoxelDecal decal, VoxelDecalInstance instance)
    {
        GraphicsScenes.get(GraphicsScenes.Default).voxels.deleteVoxelDecal(moduleSortIndex, decal, instance);
    }

    public void moveDecal(int moduleSortIndex, VoxelDecal decal, VoxelDecalInstance oldInstance, VoxelDecalInstance newInstance)
    {
        GraphicsScenes.get(GraphicsScenes.Default).voxels.moveVoxelDecal(moduleSortIndex, decal, oldInstance, newInstance);
    }

    private void updateWindowTitle(boolean unsavedChanges)
    {
        String fileName = sourcePath != null ? sourcePath.path() : "unnamed scene";
        String savedIndicator = unsavedChanges ? " *" : "";

        Gdx.graphics.setTitle("Editor - " + fileName + savedIndicator);
    }

    public FileHandle getSourcePath()
    {
        return sourcePath;
    }

    /**
     * Sets the plane offset to planeZ, unprojects the screen point onto the plane and floors each
     * coordinate. For example, (3.7, -0.2, 0.0) becomes (3, -1, 0), where truncation would give
     * (3, 0, 0). Returns the shared pointerScenePosition.
     */
    public IntVector3 unprojectScreenXY(int screenX, int screenY, int planeZ)
    {
        worldPlane.d = planeZ;

        PulpHero.context.scene.view.unproject(pointerScenePositionF, screenX, screenY, worldPlane);

        pointerScenePosition.set(
                MathUtils.floor(pointerScenePositionF.x),
                MathUtils.floor(pointerScenePositionF.y),
                MathUtils.floor(pointerScenePositionF.z));

        return pointerScenePosition;
    }

    /**
     * Refused while the voxel scene is still updating; otherwise EditorSceneValidator decides.
     */
    public boolean canPlayTest()
    {
        if(GraphicsScenes.get(GraphicsScenes.Default).isVoxelSceneUpdating())
        {
            Editor.log.error("voxel scene is still updating");
            return false;
        }

        return EditorSceneValidator.validateAll(room);
    }

    /**
     * True when any module slot in the collision layer has the ExplorationEvent type. The flag is
     * only ever set to true, so several such slots give the same result as one.
     */
    public boolean isExplorationMap()
    {
        return Box.withBoolean(inRange -> {

            inRange.set(false);

            //noinspection unchecked
            room.collisionLayer.getLayerData().forEachModuleSlot( s ->
            {
                if(s.type == RoomModuleSlotType.ExplorationEvent)
                    inRange.set(true);
            });

        });
    }

    public String getActiveSettingsName()
    {
        return sceneSettingsName;
    }

    /**
     * Only stores the values; sceneSettings is re-read by name at the next rebuild.
     */
    public void setActiveSettings(String settingsName, SceneSettingsData settings)
    {
        this.sceneSettingsName = settingsName;
        this.sceneSettings = settings;
    }
}
