/*
 * Round-trips annotated classes through AnnotatedJson: a Drawing with a renamed key, a field
 * written only when off its default, and a Shape array whose entries name their subclass by full
 * class name, by a short tag or not at all. setupJson is passed to every read and write; a read
 * without it must fail. A second test reads a self-typed field from an empty object.
 */
package com.badlogic.gdx.json;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class AnnotatedJsonTest {

    /**
     * Base type of the Shape array; an entry with no class tag reads back as a plain Shape.
     */
    @JsonSerializable(dynamic = true)
    public static class Shape {
        @JsonSerialize public String id;
    }

    public static class Circle extends Shape {
        @JsonSerialize(name = "r") public float radius;
    }

    public static class Square extends Shape {
        @JsonSerialize public int side;
    }

    @JsonSerializable
    public static class Drawing implements AnnotatedJsonObject {
        @JsonSerialize(name = "drawing-name") public String name;
        /**
         * The write leaves this key out while the value equals defaultIntValue.
         */
        @JsonSerialize(writeIfDefaultValue = false, defaultIntValue = -1) public int layer = 7;
        @JsonSerialize(array = @JsonArray(Shape.class)) public Array<Shape> shapes;
        /**
         * Counts onJsonRead calls, one expected per read.
         */
        public int reads;

        @Override public void onJsonWrite() { }
        @Override public void onJsonRead() { reads++; }
    }

    @JsonSerializable
    public static class Node {
        @JsonSerialize public Node next;
    }

    private static void setupJson(Json json) {
        // The predicate accepts only the Circle name; Square is then tagged "Square", the short
        // name the file uses and the writer emits.
        AnnotatedJson.registerSubclasses(json, Shape.class,
                Array.with(Circle.class.getName(), Square.class.getName()), name -> name.endsWith("Circle"));
        json.addClassTag("Square", Square.class);
    }

    @Test
    void readsAndWritesAnnotatedClass(@TempDir File folder) throws IOException {
        FileHandle file = new FileHandle(new File(folder, "drawing.json"));
        file.writeString("{ \"drawing-name\": \"sketch\", \"shapes\": ["
                + " { \"class\": \"" + Circle.class.getName() + "\", \"id\": \"a\", \"r\": 1.5 },"
                + " { \"class\": \"Square\", \"id\": \"b\", \"side\": 3 },"
                + " { \"id\": \"c\" } ] }", false);

        Drawing drawing = AnnotatedJson.read(file, Drawing.class, AnnotatedJsonTest::setupJson);
        assertEquals("sketch", drawing.name);
        // -1 rather than the initial 7: the missing key takes the annotation's default.
        assertEquals(-1, drawing.layer);
        assertEquals(1, drawing.reads);
        assertEquals(1.5f, ((Circle) drawing.shapes.get(0)).radius);
        assertEquals(3, ((Square) drawing.shapes.get(1)).side);
        assertEquals(Shape.class, drawing.shapes.get(2).getClass());

        AnnotatedJson.write(file, drawing, Drawing.class, AnnotatedJsonTest::setupJson);
        String text = file.readString();
        assertTrue(text.contains("\"drawing-name\": \"sketch\""), text);
        assertTrue(text.contains("\"class\": \"Square\""), text);
        // layer is still -1 after the read, equal to its default, so no key is written.
        assertFalse(text.contains("layer"), text);

        // Reading the written file back checks the tags and ids the writer produced.
        Drawing again = AnnotatedJson.read(file, Drawing.class, AnnotatedJsonTest::setupJson);
        assertEquals("a", again.shapes.get(0).id);
        assertEquals(1.5f, ((Circle) again.shapes.get(0)).radius);
        assertEquals("b", again.shapes.get(1).id);
        assertEquals(Shape.class, again.shapes.get(2).getClass());

        // a subclass which is not registered can't be read
        assertThrows(IOException.class, () -> AnnotatedJson.read(file, Drawing.class, json -> { }));
    }

    @Test
    void missingFieldOfItsOwnTypeEndsTheRead(@TempDir File folder) throws IOException {
        FileHandle file = new FileHandle(new File(folder, "node.json"));
        file.writeString("{}", false);

        Node node = AnnotatedJson.read(file, Node.class, json -> { });
        // An empty object still yields a Node in next, but that Node's own next is null, so
        // filling the missing field stops after one level.
        assertNull(node.next.next);
    }
}
