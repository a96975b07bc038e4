/*
 * Loads the native libraries and, if asked, runs the LibTools setup that shutdown later undoes.
 * load gives library names platform file names, with a "lib" prefix on macOS and Linux. On Windows
 * only it loads SDL2 first, then dico4j. Both methods are synchronized on the class and share the
 * setupLibTools flag, so shutdown finalizes only when the last load asked for setup.
 */
package com.alrovel.pulp.assets;

import com.badlogic.gdx.utils.GdxSnippets;
import com.badlogic.gdx.utils.Host;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.codedisaster.dico.LibTools;

public class DicoLibNativesLoader {

    private static boolean setupLibTools = false;

    public static synchronized void load(boolean loadNativeLibraries, boolean setupLibTools) {
        try {
            if (loadNativeLibraries) {

                // override default native file naming to include "lib" prefix
                SharedLibraryLoader loader = new SharedLibraryLoader() {
                    @Override
                    public String mapLibraryName(String libraryName) {
                        // Windows names get no prefix: "dico4j" maps to "dico4j.dll", while on
                        // Linux it maps to "libdico4j.so".
                        if (isWindows) return libraryName + ".dll";
                        if (isMac) return "lib" + libraryName + ".dylib";
                        if (isLinux) return "lib" + libraryName + ".so";
                        // Any other platform falls back to the base loader's own naming.
                        return super.mapLibraryName(libraryName);
                    }
                };

                // load SDL2 on Windows only
                if (Host.os == Host.OS.Windows) {
                    loader.load("SDL2");
                }

                // load dico4j
                loader.load("dico4j");
            }

            // The flag is stored before nativeSetup runs, so shutdown's decision follows the
            // argument even if setup throws.
            DicoLibNativesLoader.setupLibTools = setupLibTools;
            if (setupLibTools) {
                LibTools.nativeSetup();
                // Thread setup comes after the global nativeSetup, and the three arguments are
                // passed through unchanged.
                LibTools.nativeThreadSetup(0x400000, 0x200000, false);
            }

        } catch (Exception e) {
            // Failures are logged and rethrown, so callers know the libraries are not usable.
            GdxSnippets.log.error(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public static synchronized void shutdown() {
        if (setupLibTools) {
            // Teardown runs in reverse of load: the thread is finalized before the global
            // finalize.
            LibTools.nativeThreadFinalize(false);
            LibTools.nativeFinalize();
        }
    }
}
