package com.alrovel.pulp;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.codedisaster.rt.lib.LwjglPlatform;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.assets.patches.SceneDataPatchBuilder;

import java.io.IOException;

public class AssetPatch {

    /**
     * Only the gdx natives, the platform (the file table's xxHash) and the class cache (the scene
     * reader's attribute classes) are set up here. An IOException is printed, not rethrown.
     */
    private void run() {
        GdxNativesLoader.load();
        LwjglPlatform.setup();
        ClassCache.setup(AssetPatch.class);

        try {
            SceneDataPatchBuilder builder = new SceneDataPatchBuilder();
            builder.fixTileSetLayout1();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        new AssetPatch().run();
    }
}
