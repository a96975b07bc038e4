/*
 * Extends libGDX Json so that objects of classes described by AnnotatedJsonClass are read and
 * written field by field from their JsonSerialize settings, and all other classes go to the base
 * implementation. On write, writeFields calls onJsonWrite, then emits each field; writeObjectStart
 * and writeType decide whether a "class" entry is written. On read, readValue screens class tags
 * before the base reads them, and readFields fills each field, with readMissing and its shared
 * creating set handling absent keys. onJsonRead runs once all fields are set.
 */
package com.badlogic.gdx.json;

import com.badlogic.gdx.json.AnnotatedJsonClass.AnnotatedJsonField;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.SerializationException;

import java.io.IOException;

/**
 * The Json instances made by {@link AnnotatedJson}: objects of annotated classes read and write
 * their {@link com.badlogic.gdx.json.annotations.JsonSerialize} fields; all else is plain libGDX.
 */
class AnnotatedJsonInstance extends Json {

    private static final String TYPE_NAME = "class";

    /**
     * Holds the field types being built as empty values by readMissing during this instance's
     * current read. A Node with a createIfNull Node child gets one empty child, whose own missing
     * child stays null instead of recursing without end.
     */
    private final ObjectSet<Class<?>> creating = new ObjectSet<>();

    @Override
    public void writeFields(Object object) {
        AnnotatedJsonClass info = AnnotatedJsonClass.of(object.getClass());
        if (info == null) {
            super.writeFields(object);
            return;
        }
        if (object instanceof AnnotatedJsonObject) {
            ((AnnotatedJsonObject) object).onJsonWrite();
        }
        for (int f = 0; f < info.fields.size; f++) {
            AnnotatedJsonField field = info.fields.get(f);
            Object value = field.get(object);
            // With writeNull off the key is left out, so on reading it goes through readMissing
            // and may come back as a default or a created object rather than null.
            if (value == null) {
                if (info.writeNull) {
                    writeValue(field.name, (Object) null);
                }
            } else if (!field.writeIfDefaultValue && field.isDefaultValue(value)) {
                continue;
            } else if (field.arrayValue != null) {
                Array<?> array = (Array<?>) value;
                writeArrayStart(field.name);
                for (int i = 0; i < array.size; i++) {
                    // arrayValue is passed as the known type, so elements of exactly that class
                    // are written without a class entry.
                    writeValue(array.get(i), field.arrayValue, null);
                }
                writeArrayEnd();
            } else if (field.mapValue != null) {
                writeObjectStart(field.name);
                for (ObjectMap.Entry<?, ?> entry : ((ObjectMap<?, ?>) value).entries()) {
                    // Keys become strings by enum name or String.valueOf; readKey only turns
                    // String, enum, int, long, float and boolean keys back into values.
                    name(entry.key instanceof Enum ? ((Enum<?>) entry.key).name() : String.valueOf(entry.key));
                    writeValue(entry.value, field.mapValue, null);
                }
                writeObjectEnd();
            } else if (value instanceof Enum && field.type.isEnum()) {
                // by name, also for constants with a body of their own (a subclass of the enum)
                writeValue(field.name, ((Enum<?>) value).name());
            } else if (info.encodeFP && value instanceof Float) {
                // Hex text keeps the exact bits; 0.1f is written as "0x1.99999ap-4".
                writeValue(field.name, Float.toHexString((Float) value));
            } else if (info.encodeFP && value instanceof Double) {
                writeValue(field.name, Double.toHexString((Double) value));
            } else {
                // The declared type and generic element type are passed so the base writer can
                // leave out class entries for values of the declared type.
                writeValue(field.name, value, field.type, field.elementType);
            }
        }
    }

    private void name(String name) {
        try {
            getWriter().name(name);
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    /**
     * A value declared with an annotated type which is not dynamic never records its class.
     */
    @Override
    public void writeObjectStart(Class actualType, Class knownType) {
        // For a non-dynamic annotated declared type, known is set to actual so no class entry is
        // written. A Circle held in a non-dynamic Shape field is then read back as a Shape.
        if (knownType != null && knownType != actualType) {
            AnnotatedJsonClass known = AnnotatedJsonClass.of(knownType);
            if (known != null && !known.dynamic) {
                knownType = actualType;
            }
        }
        super.writeObjectStart(actualType, knownType);
    }

    /**
     * The class of an annotated value is only written if it has a registered tag.
     */
    @Override
    public void writeType(Class type) {
        // Unannotated classes without a tag still go to the base writer, which records their full
        // name.
        if (getTag(type) == null && AnnotatedJsonClass.of(type) != null) {
            throw new SerializationException("Class not registered for JSON: " + type.getName());
        }
        super.writeType(type);
    }

    /**
     * A recorded class must have a registered tag if it is an annotated class, so the JSON can't
     * load annotated classes other than those registered.
     */
    @Override
    public <T> T readValue(Class<T> type, Class elementType, JsonValue jsonData) {
        if (jsonData != null && jsonData.isObject()) {
            JsonValue tag = jsonData.get(TYPE_NAME);
            // The class is only looked up when the string is not a registered tag; loading it
            // without initializing lets the check run before any code of that class runs.
            if (tag != null && tag.isString() && getClass(tag.asString()) == null) {
                Class<?> tagged;
                try {
                    tagged = Class.forName(tag.asString(), false, AnnotatedJsonInstance.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    throw new SerializationException("Unknown class: " + tag.asString(), e);
                }
                // Unannotated classes named in the JSON are passed on to the base reader
                // unchecked.
                if (AnnotatedJsonClass.of(tagged) != null) {
                    throw new SerializationException("Class not registered for JSON: " + tag.asString());
                }
            }
        }
        return super.readValue(type, elementType, jsonData);
    }

    @Override
    public void readFields(Object object, JsonValue jsonMap) {
        AnnotatedJsonClass info = AnnotatedJsonClass.of(object.getClass());
        if (info == null) {
            super.readFields(object, jsonMap);
            return;
        }
        for (int f = 0; f < info.fields.size; f++) {
            AnnotatedJsonField field = info.fields.get(f);
            JsonValue value = jsonMap.get(field.name);
            if (value == null) {
                readMissing(object, field);
            } else if (value.isNull()) {
                // An explicit null leaves a primitive field at its current value.
                if (!field.type.isPrimitive()) {
                    field.set(object, null);
                }
            } else if (field.arrayValue != null) {
                field.set(object, readArray(field, value));
            } else if (field.mapValue != null) {
                field.set(object, readMap(field, value));
            } else {
                field.set(object, readValue(field.type, field.elementType, value));
            }
        }
        // Runs after every field has been assigned, including defaults and created values.
        if (object instanceof AnnotatedJsonObject) {
            ((AnnotatedJsonObject) object).onJsonRead();
        }
    }

    /**
     * A missing value reads as the default value if defaults are not written; otherwise a null field
     * gets what an empty JSON object or array reads as, unless createIfNull is off or its type is
     * already being created further up.
     */
    private void readMissing(Object object, AnnotatedJsonField field) {
        // A field whose defaults are not written gets its default back here, since writeFields
        // left it out when it held that default.
        if (!field.writeIfDefaultValue && field.setDefaultValue(object)) {
            return;
        }
        if (!field.createIfNull || !field.isCreatable() || field.get(object) != null
                || creating.contains(field.type)) {
            return;
        }
        // An Array or Java array type is built from an empty JSON array, anything else from an
        // empty JSON object.
        boolean isArray = field.arrayValue != null || field.type.isArray() || Array.class.isAssignableFrom(field.type);
        JsonValue empty = new JsonValue(isArray ? JsonValue.ValueType.array : JsonValue.ValueType.object);
        Object created;
        creating.add(field.type);
        try {
            if (field.arrayValue != null) {
                created = readArray(field, empty);
            } else if (field.mapValue != null) {
                created = readMap(field, empty);
            } else {
                created = readValue(field.type, field.elementType, empty);
            }
        } catch (SerializationException | GdxRuntimeException e) {
            // abstract types, or types without a no-arg constructor, stay null
            return;
        } finally {
            // Runs on the early return in the catch as well, so a failed creation does not block
            // the type for later fields.
            creating.remove(field.type);
        }
        field.set(object, created);
    }

    @SuppressWarnings("unchecked")
    private Array<Object> readArray(AnnotatedJsonField field, JsonValue value) {
        if (!value.isArray()) {
            throw new SerializationException("Expected an array for '" + field.name + "': " + value);
        }
        Array<Object> array;
        // A plain Array is built typed with the exact capacity; a subclass needs a no-arg
        // constructor, after which its ordered flag is set.
        if (field.arrayClass == Array.class) {
            array = new Array<>(field.ordered, value.size, (Class<Object>) field.arrayValue);
        } else {
            array = (Array<Object>) newInstance(field.arrayClass);
            array.ordered = field.ordered;
        }
        for (JsonValue child = value.child; child != null; child = child.next) {
            array.add(readValue(field.arrayValue, null, child));
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private ObjectMap<Object, Object> readMap(AnnotatedJsonField field, JsonValue value) {
        if (!value.isObject()) {
            throw new SerializationException("Expected an object for '" + field.name + "': " + value);
        }
        ObjectMap<Object, Object> map = (ObjectMap<Object, Object>) newInstance(field.mapClass);
        for (JsonValue child = value.child; child != null; child = child.next) {
            // Keys come from the JSON member names. Integer.valueOf on a key such as "x" throws
            // NumberFormatException, and Boolean.valueOf reads any text other than "true"
            // (ignoring case) as false.
            map.put(readKey(field.mapKey, child.name), readValue(field.mapValue, null, child));
        }
        return map;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readKey(Class<?> type, String key) {
        if (type == String.class) {
            return key;
        } else if (type.isEnum()) {
            try {
                return Enum.valueOf((Class<Enum>) type, key);
            } catch (IllegalArgumentException e) {
                throw new SerializationException("Unknown " + type.getName() + " key: " + key, e);
            }
        } else if (type == Integer.class || type == int.class) {
            return Integer.valueOf(key);
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(key);
        } else if (type == Float.class || type == float.class) {
            return Float.valueOf(key);
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(key);
        }
        throw new SerializationException("Unsupported map key type: " + type.getName());
    }
}
