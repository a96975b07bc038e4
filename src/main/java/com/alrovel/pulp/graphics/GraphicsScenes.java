/*
 * Each constant describes one kind of voxel scene: its cache memory size, the composition render
 * target it draws into, and its own render-skip flags. setup must run before getCreateParams,
 * because it builds the parameters that getCreateParams returns. Cache buffers are allocated by
 * the first getCreateParams call and freed by dispose. The static helpers hold the loaded
 * GraphicsScene for each constant in Graphics.scenes, keyed by the constant's ordinal, so at most
 * one scene is held per constant.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelSceneCreateParams;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.pulp.graphics.resources.RenderTarget;

public enum GraphicsScenes implements Disposable {
    Default(127, 1, "composition"),
    Event(31, 1, "compositionEvent"),
    Preview(255, 1, "composition");

    private final int cacheSize;
    private final VoxelCacheMemory[] cacheMemory;
    private VoxelSceneCreateParams createParams;

    private boolean skipRender = false;
    private int skipRenderIgnore = 0;
    private static final boolean allowSkipRender = true;
    private boolean renderEmpty = false;

    final RenderTarget compositionRenderTarget;

    GraphicsScenes(int cacheSizeMb, int bufferSize, String compositionRenderTargetName) {
        // Megabytes to bytes, e.g. Default gives 127*1024*1024 = 133,169,152; Preview at 255 still
        // fits in an int.
        cacheSize = cacheSizeMb*1024*1024;
        cacheMemory = new VoxelCacheMemory[bufferSize];
        // Runs when the enum class is first initialized, so the named target must already be in
        // Graphics.renderTargets by then.
        compositionRenderTarget = Graphics.renderTargets.get(compositionRenderTargetName);
    }

    public void setup(ResourceTable<VoxelTileSet> tileSetData, ResourceTable<VoxelSprite> objectData,
                      ResourceTable<VoxelDecal> decalData, ResourceTable<VoxelSprite2D> sprite2DData) {
        createParams = new VoxelSceneCreateParams(cacheMemory, tileSetData, objectData, decalData, sprite2DData, 4096);

        // the default scene allocates its cache memory up front
        if (this == Default)
            getCreateParams();
    }

    @Override
    public void dispose() {
        // A null first slot means the buffers were never allocated, so there is nothing to free;
        // otherwise they are freed from last to first.
        if (cacheMemory[0] != null) {
            for (int i = cacheMemory.length-1; i >= 0; --i) {
                cacheMemory[i].dispose();
            }
        }
    }

    VoxelSceneCreateParams getCreateParams() {
        // All buffers are allocated together on the first call; later calls only return the
        // parameters built in setup.
        if (cacheMemory[0] == null) {
            for (int i = 0; i < cacheMemory.length; ++i) {
                cacheMemory[i] = new VoxelCacheMemory(cacheSize, true);
            }
        }
        return createParams;
    }

    /**
     * Returns true only when skipping is on and no ignore frames remain. Each call made while
     * frames remain uses one up, e.g. after ignoreSkipRender(2) the next two calls return false
     * and the third returns true.
     */
    public boolean getSkipRender() {
        if (allowSkipRender == false)
            return false;
        if (skipRender == false)
            return false;
        if (skipRenderIgnore > 0) {
            --skipRenderIgnore;
            return false;
        }
        return true;
    }

    public void setSkipRender(boolean skip) {
        skipRender = skip;
    }

    public void ignoreSkipRender(int numFrames) {
        // Frames are only added while skipping is on; calls made while it is off add nothing.
        skipRenderIgnore += skipRender ? numFrames : 0;
    }

    public boolean getRenderEmpty() { return renderEmpty; }

    public void setRenderEmpty(boolean renderEmpty) { this.renderEmpty = renderEmpty; }

    public static boolean isSet(GraphicsScenes type) { return Graphics.scenes.containsKey(type.ordinal()); }

    public static GraphicsScene get(GraphicsScenes type) {
        if (!Graphics.scenes.containsKey(type.ordinal())) {
            throw new GdxRuntimeExceptionWithLog(Graphics.log, "No graphics scene '{}' loaded", type);
        }
        return Graphics.scenes.get(type.ordinal());
    }

    public static void set(GraphicsScenes type, GraphicsScene scene) {
        // The replaced scene is disposed here, so callers must not keep using it; passing null
        // just empties the slot.
        GraphicsScene previousScene = Graphics.scenes.remove(type.ordinal());
        if (previousScene != null) {
            previousScene.dispose();
        }
        if (scene != null) {
            Graphics.scenes.put(type.ordinal(), scene);
        }
    }

    public static void forScene(GraphicsScenes type, Consumer<GraphicsScene> consumer) {
        if (!Graphics.scenes.containsKey(type.ordinal())) {
            throw new GdxRuntimeExceptionWithLog(Graphics.log, "No graphics scene '{}' loaded", type);
        }
        consumer.accept(Graphics.scenes.get(type.ordinal()));
    }

    public static void forEachType(Consumer<GraphicsScenes> consumer) {
        for (GraphicsScenes type : GraphicsScenes.values()) {
            consumer.accept(type);
        }
    }
}
