/*
 * A standalone entry point that builds every game asset offline, with no window or game loop. It
 * loads the gdx, snippets and dico natives, sets up the platform and the class cache, then runs
 * AssetBuilder.buildAll once. An IOException is printed rather than rethrown, so the program still
 * ends normally.
 */
package com.alrovel.pulp;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxSnippetsNativesLoader;
import com.codedisaster.rt.lib.LwjglPlatform;
import com.alrovel.game.adapter.GameApplicationAdapter;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.assets.AssetBuilder;
import com.alrovel.pulp.assets.DicoLibNativesLoader;

import java.io.IOException;

public class AssetBuild {

    private void run() {
        GdxNativesLoader.load();
        GdxSnippetsNativesLoader.load(true, false);

        DicoLibNativesLoader.load(true, true);

        LwjglPlatform.setup();
        ClassCache.setup(AssetBuild.class, GameApplicationAdapter.class);

        try {
            AssetBuilder builder = new AssetBuilder(false, false);
            builder.buildAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        new AssetBuild().run();
    }
}
