/*
 * Maps game paths to libGDX file handles. resolveAssetFile depends on the build mode: release
 * builds read scene paths from pak files and everything else from the local folder, while
 * development builds point at an assets folder three levels up. resolveFile prefers a local file
 * and falls back to the classpath.
 */
package com.alrovel.pulp.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.alrovel.game.assets.PakFileReader;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;

public class PathResolver {

    private static boolean releaseMode = PulpHeroVersion.RELEASE;
    private static final String assetFolder = "../../../assets/";
    private static final String scenesFolder = "scenes/";

    public static FileHandle resolveAssetFile(String path) {
        if(releaseMode) {
            if(path.startsWith(assetFolder)) {
                PulpHero.log.warn("relative path used in asset: {}", path);
                // For example, "../../../assets/scenes/a.json" becomes "scenes/a.json", which then
                // goes to the pak lookup.
                path = path.substring(assetFolder.length());
            }
            if(path.startsWith(scenesFolder)) {
                return PakFileReader.findInScenes(path);
            }
            return Gdx.files.local(path);
        } else {
            // A path that already contains the prefix anywhere is used as given; any other path
            // gets it prepended, so "ui/a.png" becomes "../../../assets/ui/a.png".
            if(path.contains(assetFolder)) {
                return Gdx.files.local(path);
            } else {
                return Gdx.files.local(assetFolder+path);
            }
        }
    }

    public static FileHandle resolveFile(String path) {
        FileHandle file = Gdx.files.local(path);
        if(!file.exists()) {
            // The classpath handle is returned without an existence check, so callers may still
            // receive a file that does not exist.
            file = Gdx.files.classpath(path);
        }
        return file;
    }

    public static FileHandle resolveFileInternal(String path) {
        return Gdx.files.internal(path);
    }

}
