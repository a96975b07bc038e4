package com.alrovel.game.system;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.lang.ClassFinderCache;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;

public class ClassCache {
    private static ClassFinderCache cache;

    public static final String cacheFileName = "base/engine/classCache.txt";

    /**
     * Replaces any earlier cache on each call. Only class names starting with "com.alrovel."
     * are gathered, all stored under the single key "pulp". Returns how many names were collected.
     */
    public static int setup(Class<?> ...referenceClasses) {
        cache = new ClassFinderCache();
        Array<String> namesList = new Array<>();
        for(Class<?> referenceClass : referenceClasses) {
            AnnotatedJson.enumerateAllClasses(namesList, referenceClass
                    ,name -> name.startsWith("com.alrovel."));
        }
        cache.add("pulp", () -> namesList);
        return namesList.size;
    }

    public static void save(FileHandle file) {
        try {
            cache.writeToFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int read(FileHandle file) {
        try {
            cache = new ClassFinderCache(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If reading throws, the previous cache stays in place, so the count comes from whatever
        // was loaded before.
        return cache != null && get() != null ? get().size : 0;
    }

    public static Array<String> get() {
        return cache.get("pulp");
    }
}
