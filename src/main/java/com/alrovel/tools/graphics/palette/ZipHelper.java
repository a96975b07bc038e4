/*
 * Packs a folder's files into a zip and unpacks a zip into a folder, so archives can be edited as
 * plain files in between. Packing stores each file deflated at level 9, with its Adler-32 checksum
 * added as an extra field. Unpacking copies each entry to a file under the target folder in
 * 2048-byte chunks, and throws an IOException for any entry whose path would land outside that
 * folder.
 */
package com.alrovel.tools.graphics.palette;

import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.UnrecognizedExtraField;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipLong;
import org.apache.commons.compress.archivers.zip.ZipShort;

public class ZipHelper {
    private static final int  bufferSize = 2048;

    public static void zipFolder(FileHandle sourceFolder, FileHandle outFile) throws IOException {
        final OutputStream outputStream = outFile.write(false);
        final ZipArchiveOutputStream zipStream = new ZipArchiveOutputStream(outputStream);

        final Adler32 adlerChecksum = new Adler32();
        zipStream.setMethod(ZipEntry.DEFLATED);
        zipStream.setLevel(9);

        // Only the folder's direct children are listed, and each becomes one entry named by its
        // file name alone, so the archive has a flat layout.
        for (FileHandle file : sourceFolder.list()) {
            final ZipArchiveEntry entry = new ZipArchiveEntry(file.name());
            // One checksum object serves all entries, so it is reset before each file to cover
            // only that file's bytes.
            adlerChecksum.reset();
            final byte[] content = file.readBytes();

            adlerChecksum.update(content);

            // Store the entry's Adler-32 checksum in a custom extra field
            final UnrecognizedExtraField adlerField = new UnrecognizedExtraField();
            adlerField.setHeaderId(new ZipShort(0xDADA));
            // The value is written as four bytes of local file data under header ID 0xDADA.
            adlerField.setLocalFileDataData(new ZipLong(adlerChecksum.getValue()).getBytes());

            entry.addExtraField(adlerField);

            zipStream.putArchiveEntry(entry);
            zipStream.write(content);
            zipStream.closeArchiveEntry();
        }

        zipStream.close();
    }

    public static void unzipFolder (FileHandle sourceFile, FileHandle outFolder) throws IOException {
        BufferedOutputStream fileOutBufferedStream = null;
        InputStream inputStream = sourceFile.read();

        final ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(inputStream));
        ZipEntry entry = zipStream.getNextEntry();
        while (entry != null) {
            byte data[] = new byte[bufferSize];
            FileHandle outFile = outFolder.child(entry.getName());
            // Compares canonical paths, so names containing .. or absolute parts that resolve
            // outside outFolder are refused before any file is written.
            if (!isInsideFolder(outFolder.file(), outFile.file())) {
                zipStream.close();
                throw new IOException("Zip entry outside of target folder: " + entry.getName());
            }
            fileOutBufferedStream = new BufferedOutputStream(outFile.write(false), bufferSize);

            int count = zipStream.read(data, 0, bufferSize);
            while (count != -1) {
                fileOutBufferedStream.write(data, 0, count);
                count = zipStream.read(data, 0, bufferSize);
            }

            fileOutBufferedStream.flush();
            fileOutBufferedStream.close();

            entry = zipStream.getNextEntry();
        }

        zipStream.close();
    }

    private static boolean isInsideFolder (File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        // Adding the separator stops a sibling folder such as out2 from passing as inside out.
        if (!folderPath.endsWith(File.separator))
            folderPath += File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }
}
