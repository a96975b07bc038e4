package com.badlogic.gdx.utils;

/**
 * Loads the native part of gdx-snippets through libGDX's SharedLibraryLoader, as
 * DicoLibNativesLoader loads dico4j, but under libGDX's own file names ("gdx-snippets64" and so
 * on, the name it has where PulpHeroDesktop loads it by hand). GL calls go through LWJGL's own
 * bindings, so setupGLBindings has nothing left to set up.
 */
public class GdxSnippetsNativesLoader {

    public static synchronized void load(boolean loadNatives, boolean setupGLBindings) {
        try {
            if (loadNatives) {
                new SharedLibraryLoader().load("gdx-snippets");
            }
        } catch (Exception e) {
            // A failed load is only logged (unlike dico4j's).
            GdxSnippets.log.error(e.getMessage());
        }
    }
}
