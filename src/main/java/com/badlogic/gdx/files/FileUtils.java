package com.badlogic.gdx.files;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File and folder helpers.
 */
public class FileUtils {

    /**
     * The per-user folder of a company, with the child folders appended; nothing is created.
     * It lies below the {@code user.home} system property, so setting that (e.g. to a temporary
     * folder in tests) moves every user file:
     * Windows {@code <home>/Documents/<company>}, macOS {@code <home>/Library/Application Support/<company>},
     * Linux {@code <home>/.local/share/<company>}.
     *
     * @throws IOException if the folder is unknown on this OS
     */
    public static FileHandle getUserFolder(String company, String... childs) throws IOException {
        String home = System.getProperty("user.home");
        if (home == null || home.isEmpty()) throw new IOException("user.home is not set");
        File folder;
        switch (Host.os) {
            case Windows: folder = new File(home, "Documents"); break;
            case MacOS: folder = new File(home, "Library/Application Support"); break;
            case Linux: folder = new File(home, ".local/share"); break;
            default: throw new IOException("no user folder on " + System.getProperty("os.name"));
        }
        folder = new File(folder, company);
        for (String child : childs) {
            folder = new File(folder, child);
        }
        return new FileHandle(folder);
    }

    /** The entries of the folder, ordered by name. */
    public static FileHandle[] list(FileHandle folder) {
        FileHandle[] files = folder.list();
        Arrays.sort(files, Comparator.comparing(FileHandle::name));
        return files;
    }

    /** The files of the folder with the given extension (without dot), ordered by name. */
    public static FileHandle[] list(FileHandle folder, String extension) {
        FileHandle[] files = folder.list(file -> file.isFile() && new FileHandle(file).extension().equalsIgnoreCase(extension));
        Arrays.sort(files, Comparator.comparing(FileHandle::name));
        return files;
    }

    /** The same file with "." and ".." path elements resolved, of the same file type. */
    public static FileHandle normalize(FileHandle file) {
        String path = Paths.get(file.path()).normalize().toString().replace('\\', '/');
        return path.equals(file.path()) ? file : Gdx.files.getFileHandle(path, file.type());
    }
}
