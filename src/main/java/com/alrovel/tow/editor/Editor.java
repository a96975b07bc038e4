/*
 * Implements the editor hooks that the game calls through EditorProxy, and keeps the editor's
 * shared state in static fields. initialize and shutdown bracket a session guarded by one enabled
 * flag, so repeated calls do nothing. The preview, last-file and event-tree calls forward to other
 * editor classes, and the auto-tile calls forward to the auto-tile edit mode. A static queue holds
 * actions to run after rendering.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.game.screens.GameScreenImpl;
import com.alrovel.pulp.editor.EditorLevelScreen;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.editor.EditorUserConfiguration;
import com.alrovel.pulp.editor.event.EventEditor;
import com.alrovel.pulp.editor.preview.GraphicsScenePreviewWindow;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.game.scene.events.ToggleEditorEvent;
import com.alrovel.pulp.gameplay.meta.event.tree.EventTree;
import com.alrovel.pulp.graphics.EditorUIRenderer;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.modes.TileLayerAutoTilesMode;
import com.alrovel.tow.editor.undo.UndoManager;
import com.alrovel.tow.level.Room;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Editor implements EditorProxy.Editor, EditorProxy.AutoTiles {
    public static Logger log = LoggerFactory.getLogger("Editor");

    /**
     * Set only by initialize and cleared only by shutdown, so each of those calls does its work at
     * most once per session.
     */
    private static boolean enabled = false;
    public static EditorUserConfiguration userConfiguration;
    public static EditorUserConfiguration defaultConfiguration;
    public static EditorScene scene;
    public static EditorUI ui;
    public static EditorUIStyleLibrary uiStyles;
    public static EditorShortcuts shortcuts;
    public static Texture whiteTileTexture;
    public static UndoManager undoManager;

    public static boolean renderEditorSceneEnabled = true;

    /**
     * Actions queued by addPostRenderAction; processPostRenderActions runs them once and then
     * drops them.
     */
    private static Array<Runnable> postRenderActions = new Array<>();

    @Override
    public void initialize() {
        if (enabled) return;

        EditorProxy.loadVisUI();
        // The colors are loaded before the flag is set, so if loading throws, enabled stays false
        // and a later initialize runs again.
        EditorColors.load(PathResolver.resolveFileInternal("base/editor/editorColors.json"));

        PulpHero.events.register(ToggleEditorEvent.class);
        enabled = true;
    }

    @Override
    public void shutdown() {
        if (!enabled) return;

        // The flag is cleared first, so a second shutdown returns at once even if the disposal
        // below throws.
        enabled = false;
        PulpHero.events.unregister(ToggleEditorEvent.class);
        // ui may never have been created, so it is disposed only when present.
        if (ui != null)
            ui.dispose();
        EditorProxy.disposeVisUI();
    }

    @Override
    public EditorUIRenderer getUIRenderer() {
        // Returns null while no UI exists.
        return ui != null ? ui.renderer : null;
    }

    @Override
    public void updatePreviewFromMain(float deltaTime) {
        GraphicsScenePreviewWindow.updateFromMainWindow(deltaTime);
    }

    @Override
    public void renderPreviewFromMain(float alpha) {
        GraphicsScenePreviewWindow.renderFromMainWindow(alpha);
    }

    @Override
    public FileHandle getLastOpenedFile() {
        // userConfiguration must be assigned before this is called, because it is read without a
        // null check.
        return userConfiguration.getLastOpenedLevelFile();
    }

    @Override
    public GameScreenImpl createEditorLevelScreen(SceneData scene, SceneSettingsData settings, FileHandle sourcePath) {
        return new EditorLevelScreen(scene, settings, sourcePath);
    }

    @Override
    public EventTree getCurrentEventTree() {
        return EventEditor.helper.getCurrentEventTree();
    }

    @Override
    public void fillRoomWithAutoTiles(Room room, VoxelTileSet fillTileSet) {
        // The mode is looked up from EditModes on every call instead of being kept, and the three
        // methods below repeat the same lookup.
        TileLayerAutoTilesMode autoTilesMode = EditModes.get(EditModes.TileLayerAutoTiles, TileLayerAutoTilesMode.class);
        autoTilesMode.fillRoomWithAutoTiles(room, fillTileSet);
    }

    @Override
    public void resetLayersAndTileSet(Room room, VoxelTileSet tileSet) {
        TileLayerAutoTilesMode autoTilesMode = EditModes.get(EditModes.TileLayerAutoTiles, TileLayerAutoTilesMode.class);
        autoTilesMode.resetLayersAndTileSet(room, tileSet);
    }

    @Override
    public void prepareDefaultFloorAutoTiles(VoxelTileSet tileSet, int tileX, int tileY) {
        TileLayerAutoTilesMode autoTilesMode = EditModes.get(EditModes.TileLayerAutoTiles, TileLayerAutoTilesMode.class);
        autoTilesMode.prepareDefaultFloorAutoTiles(tileSet, tileX, tileY);
    }

    @Override
    public void prepareDefaultChasmFloorAutoTiles(VoxelTileSet tileSet, int tileX, int tileY, int height) {
        TileLayerAutoTilesMode autoTilesMode = EditModes.get(EditModes.TileLayerAutoTiles, TileLayerAutoTilesMode.class);
        autoTilesMode.prepareDefaultChasmFloorAutoTiles(tileSet, tileX, tileY, height);
    }

    public static void addPostRenderAction(Runnable runnable) { postRenderActions.add(runnable); }

    public static void processPostRenderActions() {
        // Actions run in the order they were queued; the queue is cleared only after all of them
        // have run, so each runs once.
        Iterables.forEach(postRenderActions, Runnable::run);
        postRenderActions.clear();
    }
}
