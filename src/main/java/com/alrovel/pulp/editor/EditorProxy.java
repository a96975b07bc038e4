/*
 * Global access point for the editor. Two static hooks, editor and autoTiles, start as null and
 * expose the interfaces declared here. Two methods load and unload the VisUI skin, and a flag
 * makes repeated calls to either one do nothing.
 */
package com.alrovel.pulp.editor;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.kotcrab.vis.ui.VisUI;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.game.screens.GameScreenImpl;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.gameplay.meta.event.tree.EventTree;
import com.alrovel.pulp.graphics.EditorUIRenderer;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tow.level.Room;

public final class EditorProxy {

    public static Editor editor = null;
    public static AutoTiles autoTiles = null;

    /**
     * Guards loadVisUI and disposeVisUI, so a second load or a dispose without a load returns at
     * once.
     */
    private static boolean isVisUILoaded = false;

    /**
     * Kept so disposeVisUI can free the editor atlas that was merged into the skin.
     */
    private static TextureAtlas editorAtlas = null;

    public static void loadVisUI() {
        if (isVisUILoaded)
            return;

        // The skin is built from the JSON file and the VisUI atlas, then the editor atlas regions
        // are added, so skin lookups find both sets by name.
        Skin skin = new Skin(PathResolver.resolveFile("base/editor/uiskin.json"),
                new TextureAtlas(PathResolver.resolveFile("base/editor/visui.atlas")));
        editorAtlas = new TextureAtlas(PathResolver.resolveFile("base/editor/editorui.atlas"));
        skin.addRegions(editorAtlas);

        // The version check is turned off before load so VisUI accepts the libGDX version in use.
        VisUI.setSkipGdxVersionCheck(true);
        VisUI.load(skin);
        // The flag is set only after loading succeeds, so if any step throws, the next call tries
        // again.
        isVisUILoaded = true;
    }

    public static void disposeVisUI() {
        if (!isVisUILoaded)
            return;

        VisUI.dispose();
        if (editorAtlas != null) {
            editorAtlas.dispose();
            editorAtlas = null;
        }
        isVisUILoaded = false;
    }

    /**
     * Operations on rooms and voxel tile sets, reached through the static autoTiles hook.
     */
    public interface AutoTiles {

        void fillRoomWithAutoTiles(Room target, VoxelTileSet tileSet);

        void resetLayersAndTileSet(Room target, VoxelTileSet tileSet);

        void prepareDefaultFloorAutoTiles(VoxelTileSet target, int worldX, int worldY);

        void prepareDefaultChasmFloorAutoTiles(VoxelTileSet target, int worldX, int worldY, int worldZ);
    }

    /**
     * Contract reached through the static editor hook; createEditorLevelScreen gives a screen for
     * a scene, its settings and its source file.
     */
    public interface Editor {

        void initialize();

        void shutdown();

        EditorUIRenderer getUIRenderer();

        void updatePreviewFromMain(float deltaTime);
        void renderPreviewFromMain(float viewAlpha);

        FileHandle getLastOpenedFile();
        GameScreenImpl createEditorLevelScreen(SceneData scene, SceneSettingsData settings, FileHandle sourcePath);

        EventTree getCurrentEventTree();
    }
}
