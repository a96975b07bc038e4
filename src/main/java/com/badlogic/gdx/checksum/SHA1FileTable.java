package com.badlogic.gdx.checksum;

import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * SHA-1 sums of files, keyed by path and stored in the text format of {@code sha1sum}
 * ("&lt;hex&gt;  &lt;path&gt;" per line). A table read from disk tracks which of its files were
 * checked since.
 */
public class SHA1FileTable {

    public enum CheckFileResult {
        Unmodified,
        Modified,
        NoSHA1SumFound,
        Unchecked,
        FileNotFound
    }

    private final Map<String, String> sums = new TreeMap<>();
    private final Map<String, Boolean> checked = new TreeMap<>();

    public SHA1FileTable() {
    }

    public SHA1FileTable(FileHandle sha1sumFile) throws IOException {
        try (BufferedReader reader = sha1sumFile.reader(8192, "UTF-8")) {
            for (String line; (line = reader.readLine()) != null; ) {
                // "<40 hex digits>" + " *" or "  " + path
                if (line.length() < 43) continue;
                String path = line.substring(42);
                sums.put(path, line.substring(0, 40));
                checked.put(path, false);
            }
        } catch (RuntimeException e) {
            throw new IOException("Error reading " + sha1sumFile.path(), e);
        }
    }

    /** Compares the file's current sum with the stored one, and marks the file as checked. */
    public CheckFileResult checkFile(File file) {
        if (!file.isFile()) return CheckFileResult.FileNotFound;
        String path = key(file);
        String stored = sums.get(path);
        if (stored == null) return CheckFileResult.NoSHA1SumFound;
        String sum;
        try {
            sum = sha1(file);
        } catch (IOException e) {
            return CheckFileResult.Unchecked;
        }
        checked.put(path, true);
        return stored.equals(sum) ? CheckFileResult.Unmodified : CheckFileResult.Modified;
    }

    /** True if the table holds a sum of a file which was not checked (e.g. a removed file). */
    public boolean hasUncheckedFiles() {
        return checked.containsValue(false);
    }

    /** Stores the file's current sum. */
    public void registerFile(File file) throws IOException {
        String path = key(file);
        sums.put(path, sha1(file));
        checked.put(path, true);
    }

    public void save(FileHandle sha1sumFile) throws IOException {
        try (Writer writer = sha1sumFile.writer(false, "UTF-8")) {
            for (Map.Entry<String, String> entry : sums.entrySet()) {
                writer.write(entry.getValue() + "  " + entry.getKey() + "\n");
            }
        } catch (RuntimeException e) {
            throw new IOException("Error writing " + sha1sumFile.path(), e);
        }
    }

    private static String key(File file) {
        return file.getPath().replace('\\', '/');
    }

    private static String sha1(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buffer = new byte[8192];
        try (InputStream input = new FileInputStream(file)) {
            for (int read; (read = input.read(buffer)) != -1; ) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder(40);
        for (byte b : digest.digest()) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
