/*
 * Provides one shared file chooser that callers configure through chained calls before showing it.
 * createFileChooser builds the instance once and sets the favourites preferences name only on that
 * first call; later calls return the same object and ignore the name. getFileChooser returns null
 * until createFileChooser has run. Callers chain open or save mode, selection mode,
 * multi-selection, start folder, file name, extension filter and selection callback, then fadeIn
 * adds the chooser to a stage. Settings persist on the shared instance between uses, and only
 * multi-selection is reset after a selection is delivered.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.file.FileChooser;
import com.kotcrab.vis.ui.widget.file.FileChooserAdapter;

import java.io.File;
import java.io.FileFilter;

public class EditorFileChooser extends FileChooser {

    private static EditorFileChooser fileChooser = null;

    public static EditorFileChooser createFileChooser(String favoritesPrefsName) {
        if (fileChooser == null) {
            FileChooser.setDefaultPrefsName(favoritesPrefsName);
            fileChooser = new EditorFileChooser(Mode.OPEN, SelectionMode.FILES);
        }
        return fileChooser;
    }

    public static EditorFileChooser getFileChooser() {
        return fileChooser;
    }

    private EditorFileChooser(Mode mode, SelectionMode selectionMode) {
        super(mode);
        setSelectionMode(selectionMode);
    }

    public EditorFileChooser forOpen() {
        setMode(Mode.OPEN);
        return this;
    }

    public EditorFileChooser forSave() {
        setMode(Mode.SAVE);
        return this;
    }

    public EditorFileChooser withSelectionMode(SelectionMode selectionMode) {
        setSelectionMode(selectionMode);
        return this;
    }

    public EditorFileChooser allowMultiSelection(boolean allow) {
        setMultiSelectionEnabled(allow);
        return this;
    }

    /**
     * A null folder opens the external storage path instead. An IllegalStateException from
     * setDirectory is printed to standard error and swallowed, so the chain can continue.
     */
    public EditorFileChooser openInFolder(String folder) {
        try {
            if (folder != null) {
                setDirectory(folder);
            } else {
                setDirectory(Gdx.files.getExternalStoragePath());
            }
        } catch (IllegalStateException e) {
            System.err.println(folder + " - " + e.getLocalizedMessage());
        }
        return this;
    }

    /**
     * Resolves the name against the current directory, so openInFolder should come earlier in the
     * chain.
     */
    public EditorFileChooser openWithFileName(String fileName) {
        setSelectedFiles(getCurrentDirectory().child(fileName));
        return this;
    }

    public EditorFileChooser withFilter(String... extensions) {
        setFileFilter(new Filter(extensions));
        return this;
    }

    /**
     * Replaces any earlier listener. Each selected file is passed to onSelect in turn, and then
     * multi-selection is turned off for the next use.
     */
    public EditorFileChooser ifSelected(Consumer<FileHandle> onSelect) {
        setListener(new FileChooserAdapter() {
            @Override
            public void selected(Array<FileHandle> files) {
                Iterables.forEach(files, onSelect);
                resetAfter();
            }
        });
        return this;
    }

    public EditorFileChooser fadeIn(Stage stage) {
        stage.addActor(fadeIn());
        return this;
    }

    private void resetAfter() {
        allowMultiSelection(false);
    }

    /**
     * Hides hidden files and always shows directories so the user can navigate. Other files pass
     * only when their extension matches one of the given extensions, ignoring case; for example, a
     * filter of "png" accepts "Map.PNG". With no extensions given, only directories are shown.
     */
    private static class Filter implements FileFilter {
        private String[] extensions;

        Filter(String... extensions) {
            this.extensions = extensions;
        }
        @Override
        public boolean accept(File file) {
            if (file.isHidden()) {
                return false;
            }
            if (file.isDirectory()) {
                return true;
            }
            String extension = new FileHandle(file).extension();
            for (String e : extensions) {
                if (e.equalsIgnoreCase(extension)) return true;
            }
            return false;
        }
    }
}
