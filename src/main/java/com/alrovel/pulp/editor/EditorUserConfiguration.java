/*
 * Holds the editor user settings that are read and written as JSON, with nested sections for the
 * object editor, image processor and GIF processor. copy makes a deep copy, and resetPathsIfEmpty
 * gives every empty path a default based on the external storage root. The recent level file list
 * is kept most recent first and capped at eight entries, and its first entry is used to reopen the
 * last level.
 */
package com.alrovel.pulp.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.SceneData;

@JsonSerializable
public class EditorUserConfiguration {

    @JsonSerialize
    public int version;

    @JsonSerialize
    public boolean showGrid;

    @JsonSerialize
    public boolean showPointerCoords;

    @JsonSerialize
    public boolean showWallGrid;

    /**
     * Stored under the JSON key "ui-scaling" instead of the field name.
     */
    @JsonSerialize(name = "ui-scaling")
    public float uiScaling;

    @JsonSerialize
    public String levelFolder;

    @JsonSerialize
    public String lastLevelFile;

    @JsonSerialize
    public int backupFrequency;

    /**
     * The element type is declared so the JSON reader builds an array of strings.
     */
    @JsonSerialize(array = @JsonArray(String.class))
    public Array<String> recentLevelFiles;

    @JsonSerialize
    public ObjectEditor objectEditor;

    @JsonSerialize
    public ImageProcessor imageProcessor;

    @JsonSerialize
    public GifProcessor gifProcessor;

    @JsonSerializable
    public static class ObjectEditor {

        @JsonSerialize
        public String recentFolder;

        /**
         * other must be non-null; its strings are shared, which is enough because strings are
         * immutable.
         */
        static ObjectEditor copy(ObjectEditor other) {
            ObjectEditor data = new ObjectEditor();
            data.recentFolder = other.recentFolder;
            return data;
        }
    }

    @JsonSerializable
    public static class ImageProcessor {

        @JsonSerialize
        public String recentFolder;

        @JsonSerialize
        public String recentOutputFolder;

        @JsonSerialize
        public boolean cropEnabled;

        static ImageProcessor copy(ImageProcessor other) {
            ImageProcessor data = new ImageProcessor();
            data.recentFolder = other.recentFolder;
            data.recentOutputFolder = other.recentOutputFolder;
            data.cropEnabled = other.cropEnabled;
            return data;
        }
    }

    @JsonSerializable
    public static class GifProcessor {
        @JsonSerialize
        public String recentFolder;

        @JsonSerialize
        public String recentOutputFolder;

        @JsonSerialize
        public String configPath;

        static GifProcessor copy(GifProcessor other) {
            GifProcessor data = new GifProcessor();
            data.recentFolder = other.recentFolder;
            data.recentOutputFolder = other.recentOutputFolder;
            data.configPath = other.configPath;
            return data;
        }
    }

    /**
     * Deep copy: the list and the three nested sections are new objects, so editing the copy
     * leaves other unchanged. recentLevelFiles and all nested sections must be non-null, or a
     * NullPointerException is thrown.
     */
    static public EditorUserConfiguration copy(EditorUserConfiguration other) {

        EditorUserConfiguration data = new EditorUserConfiguration();
        data.version = other.version;
        data.showGrid = other.showGrid;
        data.showPointerCoords = other.showPointerCoords;
        data.showWallGrid = other.showWallGrid;
        data.uiScaling = other.uiScaling;
        data.levelFolder = other.levelFolder;
        data.lastLevelFile = other.lastLevelFile;
        data.backupFrequency = other.backupFrequency;
        // Capacity is preset to the source size, so copying the entries needs no growth.
        data.recentLevelFiles = new Array<>(other.recentLevelFiles.size);
        Iterables.forEach(other.recentLevelFiles, it -> data.recentLevelFiles.add(it));
        data.objectEditor = ObjectEditor.copy(other.objectEditor);
        data.imageProcessor = ImageProcessor.copy(other.imageProcessor);
        data.gifProcessor = GifProcessor.copy(other.gifProcessor);

        return data;
    }

    /// Resets all the paths if they are empty.
    public void resetPathsIfEmpty() {
        // The root path is the libGDX external storage path, used as the default for every empty
        // path.
        String rootPath = Gdx.files.getExternalStoragePath();

        if (levelFolder == null || levelFolder.isEmpty())
            levelFolder = rootPath;

        // The nested sections are dereferenced directly, so they must have been created or loaded.
        if (objectEditor.recentFolder == null || objectEditor.recentFolder.isEmpty())
            objectEditor.recentFolder = rootPath;

        if (imageProcessor.recentFolder == null || imageProcessor.recentFolder.isEmpty())
            imageProcessor.recentFolder = rootPath;

        // The output folder falls back to the input folder after that folder is resolved, so if
        // both are empty, both end up as the root path.
        if (imageProcessor.recentOutputFolder == null || imageProcessor.recentOutputFolder.isEmpty())
            imageProcessor.recentOutputFolder = imageProcessor.recentFolder;

        if (gifProcessor.recentFolder == null || gifProcessor.recentFolder.isEmpty())
            gifProcessor.recentFolder = rootPath;

        if (gifProcessor.recentOutputFolder == null || gifProcessor.recentOutputFolder.isEmpty())
            gifProcessor.recentOutputFolder = gifProcessor.recentFolder;

        if (gifProcessor.configPath == null || gifProcessor.configPath.isEmpty())
            gifProcessor.configPath = rootPath;
    }

    private static final int MAX_RECENT_OPEN_LEVEL_FILES = 8;

    /**
     * Move-to-front on an exact equals match: with [a, b, c], adding b gives [b, a, c], and adding
     * a changes nothing. Paths that differ only in case or in separators count as different
     * entries.
     */
    public void addRecentOpenLevelFile(String filePath) {
        for (int i = 0; i < recentLevelFiles.size; i++) {
            if (recentLevelFiles.get(i).equals(filePath)) {
                if (i > 0) {
                    recentLevelFiles.removeIndex(i);
                    recentLevelFiles.insert(0, filePath);
                }
                return;
            }
        }

        // leave room for the new entry so the list never exceeds the maximum
        int newSize = Math.min(recentLevelFiles.size, MAX_RECENT_OPEN_LEVEL_FILES - 1);
        while (recentLevelFiles.size > newSize) {
            // Entries are removed from the end, which holds the least recently opened files.
            recentLevelFiles.removeIndex(recentLevelFiles.size - 1);
        }

        recentLevelFiles.insert(0, filePath);
    }

    /**
     * Only the first entry is checked, as an absolute path. If the list is empty or that file no
     * longer exists, older entries are not tried and the empty scene file is returned.
     */
    public FileHandle getLastOpenedLevelFile() {
        if (recentLevelFiles.size > 0) {
            FileHandle handle = Gdx.files.absolute(recentLevelFiles.first());
            if (handle.exists())
                return handle;
        }

        return SceneData.getEmptySceneFile();
    }
}
