package com.badlogic.gdx.lang;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.OrderedMap;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Lists of class names, found once and stored under a key, so they can be saved to a text file and
 * loaded instead of being searched again.
 *
 * The file is UTF-8 text, one entry per line: a line "[key]" starts the list stored under that key,
 * each following line holds one full class name. Empty lines and lines starting with '#' are
 * skipped.
 */
public class ClassFinderCache {

    private final OrderedMap<String, Array<String>> lists = new OrderedMap<>();

    public ClassFinderCache() {
    }

    public ClassFinderCache(FileHandle file) throws IOException {
        try (BufferedReader reader = file.reader(4096, "UTF-8")) {
            Array<String> list = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    list = new Array<>(String.class);
                    lists.put(line.substring(1, line.length() - 1), list);
                } else if (list != null) {
                    list.add(line);
                } else {
                    throw new IOException("Class name before the first [key] in " + file.path() + ": " + line);
                }
            }
        } catch (GdxRuntimeException e) {
            throw new IOException("Error reading " + file.path(), e);
        }
    }

    /**
     * Stores the list returned by the finder under the key, unless a list is stored there already.
     */
    public void add(String key, Supplier<Array<String>> finder) {
        if (!lists.containsKey(key)) {
            lists.put(key, finder.get());
        }
    }

    /**
     * Returns null if no list is stored under the key.
     */
    public Array<String> get(String key) {
        return lists.get(key);
    }

    public void writeToFile(FileHandle file) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String key : lists.orderedKeys()) {
            text.append('[').append(key).append("]\n");
            Array<String> list = lists.get(key);
            for (int i = 0; i < list.size; i++) {
                text.append(list.get(i)).append('\n');
            }
        }
        try {
            file.writeString(text.toString(), false, "UTF-8");
        } catch (GdxRuntimeException e) {
            throw new IOException("Error writing " + file.path(), e);
        }
    }
}
