/*
 * Loads game files from the base pak archive when it is open and holds them, otherwise from the
 * local directory, otherwise from the classpath, and passes each handle and a hash to a caller's
 * function. Both archives are static state set by openArchives and released by closeArchives; read
 * calls baseArchive.isValid(), so openArchives must run first. loadPixmap builds on read, and the
 * scenes helpers hand out handles into the second archive.
 */
package com.alrovel.game.assets;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.ThrowableBiFunction;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.lang.FourCC;
import com.badlogic.gdx.lang.MaybeCloseable;
import com.codedisaster.dico.LibIO;
import com.alrovel.game.adapter.GameStatics;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PakFileReader {

    private static LibIO.Pak baseArchive = null;
    private static LibIO.Pak scenesArchive = null;

    /**
     * @param path path relative to local root or relative to classpath root folder
     * @param referenceHash expected archive hash, or 0 to skip the hash check
     * @param consumer a provided function that receives file hash and FileHandle and handles read operations
     * @param <R> anything the consumer returns
     * @return anything the consumer returns
     * @throws IOException any filesystem errors
     */
    public static <R> R read(String path, long referenceHash, ThrowableBiFunction<Long, FileHandle, R, IOException> consumer) throws IOException {
        // An archive that failed to open reports invalid, and loading falls through to the
        // filesystem.
        if (baseArchive.isValid()) {
            long fileHash = baseArchive.getFileHash(path);
            // A mismatch is only logged; the archive copy is still used.
            if (referenceHash != 0 && fileHash != referenceHash) {
                GameStatics.log.warn("file vs archive hash mismatch: '{}'", path);
            }

            // Case 1: we can load from an archive.
            try (final PakFileHandle file = new PakFileHandle(baseArchive, path)) {
                // The try-with-resources unmaps the entry as soon as the consumer returns, so the
                // consumer must not keep the buffer or stream it was given. A missing entry falls
                // through to the filesystem.
                if (file.exists()) {
                    file.mapPakFile();
                    return consumer.apply(fileHash, file);
                }
            }
        }

        // Case 2: the handle is a file on the local filesystem.
        FileHandle file = Gdx.files.local(path);
        if (!file.exists()) {
            // Case 3: consider the file resides on the classpath.
            file = Gdx.files.classpath(path);
        }

        // Here the consumer gets referenceHash back, which is 0 when no check was asked for. If no
        // file exists anywhere, it still receives the classpath handle.
        return consumer.apply(referenceHash, file);
    }

    public static Pixmap loadPixmap(String path, int pixelWidth, int pixelHeight) {
        Pixmap pixmap = null;
        try {
            // Hash 0 skips the check; an IOException is logged and null is returned.
            pixmap = read(path, 0, (hash, file) -> {
                // Pak handles have no path or extension, so their data is decoded from the mapped
                // buffer.
                if (file instanceof PakFileHandle) {
                    PakFileHandle pakFile = (PakFileHandle) file;
                    ByteBuffer mappedMemory = pakFile.asByteBuffer();
                    return readPixmapFromMemory(mappedMemory, pixelWidth, pixelHeight);
                } else {
                    return readPixmapFromFile(file, pixelWidth, pixelHeight);
                }
            });
        } catch (IOException e) {
            GameStatics.log.error("error loading pixmap", e);
        }

        return pixmap;
    }

    private static Pixmap readPixmapFromFile(FileHandle file, int pixelWidth, int pixelHeight) throws IOException {
        final String ext = file.extension();
        // DCF goes into a preallocated RGBA8888 pixmap of the given size; anything else is decoded
        // by Pixmap, which does not use pixelWidth or pixelHeight.
        if (ext.equals("dcf")) {
            Pixmap pixmap = new Pixmap(pixelWidth, pixelHeight, Pixmap.Format.RGBA8888);
            // LibIO reads DCF by file path, which a file inside a JAR does not have.
            if (file.type() == Files.FileType.Classpath) {
                pixmap.dispose();
                throw new IOException("can't read DCF from classpath (JAR)");
            }
            if (!LibIO.readDCFFromFile(pixmap.getPixels(), file.path())) {
                pixmap.dispose();
                throw new IOException("failed to read " + file.path());
            }
            return pixmap;
        } else {
            return new Pixmap(file);
        }
    }

    private static Pixmap readPixmapFromMemory(ByteBuffer memory, int pixelWidth, int pixelHeight) throws IOException {
        // read first 4 bytes and determine format
        FourCC hdr = new FourCC(memory.order(ByteOrder.BIG_ENDIAN).getInt(0));
        FourCC dcf = new FourCC("DCF ");
        // getInt(0) reads at an absolute index, so the position stays at the start for the
        // decoders below.
        if (hdr.equals(dcf)) {
            Pixmap pixmap = new Pixmap(pixelWidth, pixelHeight, Pixmap.Format.RGBA8888);
            if (!LibIO.readDCFFromMemory(pixmap.getPixels(), memory)) {
                pixmap.dispose();
                throw new IOException("failed to read DCF from memory");
            }
            return pixmap;
        } else {
            // Other formats are copied from the mapping into a heap array for Gdx2DPixmap to
            // decode.
            int size = memory.remaining();
            byte[] encoded = new byte[size];
            memory.get(encoded, 0, size);
            Gdx2DPixmap bitmap = new Gdx2DPixmap(encoded, 0, encoded.length, 0);
            return new Pixmap(bitmap);
        }
    }

    public static FileHandle findInScenes(String path) {
        // Nothing is checked or mapped here; mapInScenes does the mapping.
        return new PakFileHandle(scenesArchive, path);
    }

    public static MaybeCloseable mapInScenes(FileHandle path) {
        if (path instanceof PakFileHandle) {
            PakFileHandle pf = (PakFileHandle) path;
            pf.mapPakFile();
            // Pak entries are mapped and returned inside a MaybeCloseable that holds the handle;
            // other handles need no mapping and get one shared wrapper around null.
            return new MaybeCloseable(pf);
        } else {
            return NO_CLOSEABLE;
        }
    }

    private static final MaybeCloseable NO_CLOSEABLE = new MaybeCloseable(null);

    public static void openArchives() {
        // Both archives are looked up by name under the local root. A failed open is only logged
        // and leaves an invalid archive, which read then skips for base.
        final String root = Gdx.files.local("").path();
        baseArchive = LibIO.pakOpen(root, "base");
        if (!baseArchive.isValid()) {
            GameStatics.log.warn("could not open base.pak");
        }

        scenesArchive = LibIO.pakOpen(root, "scenes");
        if (!scenesArchive.isValid()) {
            GameStatics.log.warn("could not open scenes.pak");
        }
    }

    public static void closeArchives() {
        LibIO.pakClose(baseArchive);
        LibIO.pakClose(scenesArchive);
    }
}
