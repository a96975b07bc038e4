/*
 * Reads and writes files as UTF-8 text through FileHandle, turning the GdxRuntimeException that
 * FileHandle throws into an IOException that carries the file path. readLines streams a file line
 * by line to a consumer and can keep only the lines that fully match one of several regular
 * expressions. readString and writeString handle the whole text at once.
 */
package com.badlogic.gdx.files;

import com.badlogic.gdx.function.ThrowableConsumer;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Reading and writing UTF-8 text files; failures are reported as IOException.
 */
public class TextFileUtils {

    public static void readLines(FileHandle file, ThrowableConsumer<String, IOException> consumer) throws IOException {
        // A null filter passes every line to the consumer.
        readLines(file, null, consumer);
    }

    /**
     * Passes each line to the consumer, or with a filter only the lines which fully match one of
     * the regular expressions.
     */
    public static void readLines(FileHandle file, String[] filter, ThrowableConsumer<String, IOException> consumer)
            throws IOException {
        // Patterns stay null for a null or empty filter, and the loop then passes all lines, so
        // the filter {} passes every line, not none.
        Pattern[] patterns = null;
        if (filter != null && filter.length > 0) {
            patterns = new Pattern[filter.length];
            // The expressions are compiled before the file is opened, so a bad expression throws
            // PatternSyntaxException before any line is read.
            for (int i = 0; i < filter.length; i++)
                patterns[i] = Pattern.compile(filter[i]);
        }
        try (BufferedReader reader = file.reader(8192, "UTF-8")) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (patterns == null) {
                    consumer.accept(line);
                    continue;
                }
                for (Pattern pattern : patterns) {
                    // Because of the break, a line that matches two patterns reaches the consumer
                    // once; for example "ab" with the filters "a.*" and ".*b" is passed once.
                    if (pattern.matcher(line).matches()) {
                        consumer.accept(line);
                        break;
                    }
                }
            }
        } catch (GdxRuntimeException e) {
            // An IOException thrown by the consumer or the reader is not caught here and passes
            // through unwrapped.
            throw new IOException("Error reading " + file.path(), e);
        }
    }

    public static String readString(FileHandle file) throws IOException {
        try {
            return file.readString("UTF-8");
        } catch (GdxRuntimeException e) {
            throw new IOException("Error reading " + file.path(), e);
        }
    }

    public static void writeString(FileHandle file, String text) throws IOException {
        try {
            // The false argument makes the write replace the file's contents instead of appending
            // to them.
            file.writeString(text, false, "UTF-8");
        } catch (GdxRuntimeException e) {
            throw new IOException("Error writing " + file.path(), e);
        }
    }
}
