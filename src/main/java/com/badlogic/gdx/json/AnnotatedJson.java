package com.badlogic.gdx.json;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes objects as JSON with libGDX's {@link Json}, driven by the
 * {@link com.badlogic.gdx.json.annotations.JsonSerializable} and
 * {@link com.badlogic.gdx.json.annotations.JsonSerialize} annotations.
 *
 * Classes without these annotations are handled the plain libGDX way. The class of a polymorphic
 * value is written under "class", using the tag registered with {@link Json#addClassTag(String, Class)}
 * (by {@link #registerSubclasses} the full class name). Failures to read or write a file surface as
 * {@link IOException}.
 */
public class AnnotatedJson {

    /**
     * Layout of the files written in readable form.
     */
    private static final JsonValue.PrettyPrintSettings prettyPrint = new JsonValue.PrettyPrintSettings();

    static {
        prettyPrint.outputType = JsonWriter.OutputType.json;
        prettyPrint.singleLineColumns = 100;
    }

    public static <T> T read(FileHandle path, Class<T> type, Consumer<Json> setup) throws IOException {
        return read(path, type, newReader(type, setup));
    }

    public static <T> T read(FileHandle path, Class<T> type, Json json) throws IOException {
        try {
            return read(path.read(), false, type, json);
        } catch (GdxRuntimeException e) {
            throw new IOException("Error reading " + path.path(), e);
        }
    }

    public static <T> T readGZip(FileHandle path, Class<T> type, Json json) throws IOException {
        try {
            return read(path.read(), true, type, json);
        } catch (GdxRuntimeException e) {
            throw new IOException("Error reading " + path.path(), e);
        }
    }

    public static <T> T readGZip(byte[] bytes, Class<T> type, Json json) throws IOException {
        return read(new ByteArrayInputStream(bytes), true, type, json);
    }

    /**
     * Reads the bytes from the buffer's position to its limit. The buffer itself is left as it is.
     */
    public static <T> T readGZip(ByteBuffer buffer, Class<T> type, Json json) throws IOException {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return readGZip(bytes, type, json);
    }

    private static <T> T read(InputStream input, boolean gzip, Class<T> type, Json json) throws IOException {
        try (InputStream in = input; Reader reader = new InputStreamReader(gzip ? new GZIPInputStream(in) : in, StandardCharsets.UTF_8)) {
            JsonValue root = new JsonReader().parse(reader);
            return json.readValue(type, null, root);
        } catch (SerializationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static <T> void write(FileHandle path, T object, Class<T> type, Consumer<Json> setup) throws IOException {
        write(path, false, object, type, setup);
    }

    /**
     * With compact set, the file is written without line breaks and indentation.
     */
    public static <T> void write(FileHandle path, boolean compact, T object, Class<T> type, Consumer<Json> setup) throws IOException {
        writeString(path, toJson(object, type, !compact, newWriter(type, setup)));
    }

    public static void write(FileHandle path, Object object, Json json) throws IOException {
        write(path, false, object, json);
    }

    public static void write(FileHandle path, boolean compact, Object object, Json json) throws IOException {
        writeString(path, toJson(object, object.getClass(), !compact, json));
    }

    /**
     * Returns the gzip-compressed JSON text.
     */
    public static <T> byte[] writeGZip(T object, Json json) throws IOException {
        return gzip(toJson(object, object.getClass(), false, json));
    }

    /**
     * With writeJson set, the readable JSON text is also written next to the file, under the same
     * name with the extension ".json".
     */
    public static <T> void writeGZip(FileHandle path, boolean writeJson, T object, Json json) throws IOException {
        String text = toJson(object, object.getClass(), false, json);
        try {
            path.writeBytes(gzip(text), false);
        } catch (GdxRuntimeException e) {
            throw new IOException("Error writing " + path.path(), e);
        }
        if (writeJson) {
            writeString(path.sibling(path.nameWithoutExtension() + ".json"), json.prettyPrint(text, prettyPrint));
        }
    }

    /**
     * Puts the compressed bytes at the buffer's position and advances it. Throws if they don't fit
     * into the remaining space.
     */
    public static <T> void writeGZip(ByteBuffer buffer, T object, Json json) throws IOException {
        byte[] bytes = writeGZip(object, json);
        if (bytes.length > buffer.remaining()) {
            throw new IOException("Compressed JSON of " + bytes.length + " bytes exceeds the "
                    + buffer.remaining() + " bytes left in the buffer");
        }
        buffer.put(bytes);
    }

    private static String toJson(Object object, Class<?> type, boolean pretty, Json json) throws IOException {
        try {
            String text = json.toJson(object, type);
            return pretty ? json.prettyPrint(text, prettyPrint) : text;
        } catch (SerializationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static void writeString(FileHandle path, String text) throws IOException {
        try {
            path.writeString(text, false, "UTF-8");
        } catch (GdxRuntimeException e) {
            throw new IOException("Error writing " + path.path(), e);
        }
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (Writer writer = new OutputStreamWriter(new GZIPOutputStream(bytes), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
        return bytes.toByteArray();
    }

    /**
     * Returns a new Json instance for reading, set up by the given function (which may be null).
     * The type is the root type to be read; its annotations are checked right away.
     */
    public static Json newReader(Class<?> type, Consumer<Json> setup) {
        return newJson(type, setup);
    }

    /**
     * Returns a new Json instance for writing, set up by the given function (which may be null).
     */
    public static Json newWriter(Class<?> type, Consumer<Json> setup) {
        return newJson(type, setup);
    }

    private static Json newJson(Class<?> type, Consumer<Json> setup) {
        AnnotatedJsonClass.of(type);
        Json json = new AnnotatedJsonInstance();
        json.setOutputType(JsonWriter.OutputType.json);
        json.setIgnoreUnknownFields(true);
        if (setup != null) {
            setup.accept(json);
        }
        return json;
    }

    public static <T> void register(Json json, Class<T> type, Json.Serializer<T> serializer) {
        json.setSerializer(type, serializer);
    }

    /**
     * Registers each class named in the list which passes the filter and is a concrete subclass of
     * the base type, with its full class name as class tag. Only registered classes are read and
     * written as polymorphic values of annotated types. A class which already has a tag keeps it.
     */
    public static void registerSubclasses(Json json, Class<?> baseType, Array<String> classNames, Predicate<String> filter) {
        for (int i = 0; i < classNames.size; i++) {
            String name = classNames.get(i);
            if (!filter.test(name)) {
                continue;
            }
            Class<?> type;
            try {
                type = Class.forName(name, false, baseType.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (type == baseType || !baseType.isAssignableFrom(type)
                    || type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
                continue;
            }
            if (json.getTag(type) == null) {
                json.addClassTag(type.getName(), type);
            }
        }
    }

    /**
     * Adds the names of all classes found in the class folder or jar which holds the reference class,
     * if they pass the filter and are not listed yet. Anonymous and local classes are left out. Names
     * are added in sorted order.
     */
    public static void enumerateAllClasses(Array<String> classNames, Class<?> referenceClass, Predicate<String> filter) {
        Array<String> found = new Array<>(String.class);
        try {
            Path location = Paths.get(referenceClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(location)) {
                try (Stream<Path> files = Files.walk(location)) {
                    files.forEach(file -> addClassName(found,
                            location.relativize(file).toString().replace(File.separatorChar, '/')));
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        addClassName(found, entries.nextElement().getName());
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new GdxRuntimeException("Error listing the classes next to " + referenceClass.getName(), e);
        }
        found.sort();
        for (int i = 0; i < found.size; i++) {
            String name = found.get(i);
            if (filter.test(name) && !classNames.contains(name, false)) {
                classNames.add(name);
            }
        }
    }

    private static void addClassName(Array<String> classNames, String path) {
        if (!path.endsWith(".class")) {
            return;
        }
        String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
        if (name.endsWith("module-info") || name.endsWith("package-info") || name.matches(".*\\$[0-9].*")) {
            return;
        }
        classNames.add(name);
    }
}
