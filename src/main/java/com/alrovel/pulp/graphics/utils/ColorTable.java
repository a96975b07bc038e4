package com.alrovel.pulp.graphics.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.graphics.Graphics;

import java.io.IOException;

/**
 * Base class for color tables keyed by enum values, loaded from json.
 */
public abstract class ColorTable<E extends Enum<E>> {

    /**
     * Cached enum constants, scanned linearly by getByName on every json entry.
     */
    private final E[] values;
    private final Color tmpColor = new Color();

    protected ColorTable(Class<E> clazz) {
        values = clazz.getEnumConstants();
    }

    /**
     * Matches Enum.name() exactly, case included. Returns null instead of throwing, so load can
     * warn and skip unknown names.
     */
    private E getByName(String name) throws IOException {
        for (E value : values) {
            if (name.equals(value.name())) {
                return value;
            }
        }
        return null;
    }

    /** Sets the given rgba color for the entry in the data structure. */
    protected abstract void set(E e, int colorIndex, float r, float g, float b, float a);

    /** Returns the color at the given data structure's entry. */
    protected abstract Color get(Color out, E key, int colorIndex);

    /** Sets the batch color to the color given key and the first color index. */
    public void set(Batch batch, E key) {
        // tmpColor is shared by both set overloads, so no Color is allocated per call. get writes
        // the looked-up color into it.
        batch.setColor(get(tmpColor, key, 0));
    }

    /** Sets the shape renderer color to the color given key and the first color index. */
    public void set(ShapeRenderer shapes, E key) {
        shapes.setColor(get(tmpColor, key, 0));
    }

    @JsonSerializable public static class EnumValue {
        @JsonSerialize(name = "enum") public String name;
        @JsonSerialize(array = @JsonArray(ColorValue.class)) public Array<ColorValue> colors;
    }

    @JsonSerializable public static class ColorValue {
        /**
         * Components are integers on a 0..255 scale. load divides them by 255, so 128 becomes
         * about 0.502.
         */
        @JsonSerialize public int r;
        @JsonSerialize public int g;
        @JsonSerialize public int b;
        @JsonSerialize public int a;
    }

    @JsonSerializable public static class JsonData {
        @JsonSerialize(array = @JsonArray(EnumValue.class)) public Array<EnumValue> values;
    }

    /** Loads color table json from the given path assuming that it contains one color per entry. */
    public void load(FileHandle path) throws IOException {
        load(path, 1, Color.WHITE);
    }

    /** Loads color table from json of given number of colors in the table from the given file,
     * sets any uninitialized values to given default color. */
    public void load(FileHandle path, int expectedNumColors, Color defaultColor) throws IOException {
        // The empty lambda means the reader gets no extra configuration.
        JsonData jsonData = AnnotatedJson.read(path, JsonData.class, json -> {});

        for (EnumValue color : jsonData.values) {
            E value = getByName(color.name);
            if (value == null) {
                Graphics.log.warn("Unknown color '{}' in {}", color.name, path.name());
                continue;
            }
            int size = color.colors.size;
            // Iterates to expectedNumColors, not the json count. Colors beyond it are ignored, and
            // missing ones get the default. With 3 expected and 1 in json, indices 1 and 2 get
            // defaultColor.
            for (int i = 0; i < expectedNumColors; i++){
                if (i < size) {
                    ColorValue c = color.colors.get(i);
                    set(value, i, c.r / 255.0f, c.g / 255.0f, c.b / 255.0f, c.a / 255.0f);
                } else {
                    set(value, i, defaultColor.r, defaultColor.g, defaultColor.b, defaultColor.a);
                }
            }
        }
    }
}
