package com.alrovel.pulp;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.alrovel.pulp.assets.patches.SceneDataPatchBuilder;

import java.io.IOException;

public class AssetPatch {

    /**
     * Only the gdx natives are loaded here. An IOException is printed, not rethrown.
     */
    private void run() {
        GdxNativesLoader.load();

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
