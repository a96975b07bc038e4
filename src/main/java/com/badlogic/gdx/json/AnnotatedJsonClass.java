/*
 * Collects, once per class, the fields marked with JsonSerialize and the JsonSerializable settings
 * that AnnotatedJsonInstance reads and writes by. of() builds the description on first use and
 * caches it for all later calls, and AnnotatedJson.newJson calls it for the root type so that
 * annotation errors show up when a Json instance is made. Each AnnotatedJsonField wraps one
 * reflected field together with its array, map and default-value settings. It also offers the get,
 * set and default checks that the reading and writing code uses.
 */
package com.badlogic.gdx.json;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonMap;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The annotated fields of a class, in the order they are written: superclass fields first. A field
 * of a subclass with the same JSON name replaces the one of its superclass.
 */
class AnnotatedJsonClass {

    /**
     * Shared by every Json instance, so a class is scanned once per class loader lifetime.
     */
    private static final ConcurrentHashMap<Class<?>, AnnotatedJsonClass> classes = new ConcurrentHashMap<>();
    /**
     * Cached in place of null for classes that have no annotations, because ConcurrentHashMap does
     * not accept null values; of() turns it back into null.
     */
    private static final AnnotatedJsonClass NONE = new AnnotatedJsonClass();

    final Array<AnnotatedJsonField> fields = new Array<>(AnnotatedJsonField.class);
    boolean encodeFP;
    boolean writeNull;
    /**
     * True if this class or any of its supertypes is annotated as dynamic.
     */
    boolean dynamic;

    /**
     * Returns null for a class with neither {@link JsonSerializable} in its hierarchy nor any
     * {@link JsonSerialize} field: such classes are handled by plain libGDX serialization.
     */
    static AnnotatedJsonClass of(Class<?> type) {
        AnnotatedJsonClass info = classes.get(type);
        if (info == null) {
            info = create(type);
            classes.put(type, info);
        }
        return info != NONE ? info : null;
    }

    private static AnnotatedJsonClass create(Class<?> type) {
        JsonSerializable annotation = find(type);
        AnnotatedJsonClass info = new AnnotatedJsonClass();
        // This checks every supertype, while find() stops at the nearest annotation. So a class
        // can take encodeFP and writeNull from its own annotation and still be dynamic because of
        // a supertype.
        info.dynamic = isDynamic(type);
        if (annotation != null) {
            info.encodeFP = annotation.encodeFP();
            info.writeNull = annotation.writeNull();
        }

        Array<Class<?>> hierarchy = new Array<>();
        // Built root first by inserting at index 0, so superclass fields are visited before
        // subclass fields; Object contributes none.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.insert(0, c);
        }
        Map<String, AnnotatedJsonField> fields = new LinkedHashMap<>();
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                JsonSerialize serialize = field.getAnnotation(JsonSerialize.class);
                if (serialize == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                AnnotatedJsonField jsonField = new AnnotatedJsonField(field, serialize);
                // Removing before putting moves a redeclared name to the subclass's position in
                // the LinkedHashMap, instead of keeping the superclass slot. Example: superclass
                // fields a and b, subclass fields b and c give the order a, b, c with the
                // subclass's b.
                fields.remove(jsonField.name);
                fields.put(jsonField.name, jsonField);
            }
        }
        for (AnnotatedJsonField field : fields.values()) {
            info.fields.add(field);
        }

        // A class whose fields are annotated but that has no JsonSerializable still counts as
        // annotated, with encodeFP, writeNull and dynamic settings left false unless a supertype
        // sets dynamic.
        if (annotation == null && info.fields.size == 0) {
            return NONE;
        }
        return info;
    }

    /**
     * The nearest annotation: on the class, then its superclasses, then its interfaces.
     */
    private static JsonSerializable find(Class<?> type) {
        // The whole superclass chain is searched first, so an annotation on any superclass wins
        // over one on an interface of the class itself.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            JsonSerializable annotation = c.getDeclaredAnnotation(JsonSerializable.class);
            if (annotation != null) {
                return annotation;
            }
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                // Recursing into an interface checks its own annotation and then its
                // superinterfaces, because an interface has no superclass.
                JsonSerializable annotation = find(i);
                if (annotation != null) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static boolean isDynamic(Class<?> type) {
        if (type == null) {
            return false;
        }
        JsonSerializable annotation = type.getDeclaredAnnotation(JsonSerializable.class);
        if (annotation != null && annotation.dynamic()) {
            return true;
        }
        for (Class<?> i : type.getInterfaces()) {
            if (isDynamic(i)) {
                return true;
            }
        }
        // Any annotated type with dynamic set, found through interfaces or superclasses, makes the
        // type dynamic; the search ends at null past Object or an interface.
        return isDynamic(type.getSuperclass());
    }

    static class AnnotatedJsonField {
        final Field field;
        final String name;
        final Class<?> type;
        /**
         * Element type from the field's generic type (the value type of maps), or null.
         */
        final Class<?> elementType;

        final Class<?> arrayClass;
        final Class<?> arrayValue;
        final boolean ordered;

        final Class<?> mapClass;
        final Class<?> mapKey;
        final Class<?> mapValue;

        final boolean createIfNull;
        final boolean writeIfDefaultValue;
        final int defaultIntValue;
        final float defaultFloatValue;
        final boolean defaultBooleanValue;

        AnnotatedJsonField(Field field, JsonSerialize serialize) {
            this.field = field;
            // Lets get and set reach private fields.
            field.setAccessible(true);
            // An empty name in the annotation means the Java field name is used as the JSON key.
            name = serialize.name().isEmpty() ? field.getName() : serialize.name();
            type = field.getType();
            elementType = elementType(field);

            JsonArray array = serialize.array();
            // Void.class in the annotation marks "not given", which turns off the element-wise
            // array handling for this field.
            arrayValue = array.value() != Void.class ? array.value() : null;
            arrayClass = array.array();
            ordered = array.ordered();
            if (arrayValue != null && !Array.class.isAssignableFrom(arrayClass)) {
                throw new SerializationException("@JsonArray of " + field + " needs an Array class");
            }

            JsonMap map = serialize.map();
            // Same Void.class marker as for arrays; mapKey is kept whatever its value, because it
            // only matters when mapValue is set.
            mapValue = map.value() != Void.class ? map.value() : null;
            mapClass = map.map();
            mapKey = map.key();
            if (mapValue != null && !ObjectMap.class.isAssignableFrom(mapClass)) {
                throw new SerializationException("@JsonMap of " + field + " needs an ObjectMap class");
            }

            createIfNull = serialize.createIfNull();
            writeIfDefaultValue = serialize.writeIfDefaultValue();
            defaultIntValue = serialize.defaultIntValue();
            defaultFloatValue = serialize.defaultFloatValue();
            defaultBooleanValue = serialize.defaultBooleanValue();
        }

        Object get(Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new SerializationException("Error accessing " + field, e);
            }
        }

        void set(Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new SerializationException("Error setting " + field, e);
            }
        }

        /**
         * True for an int, float or boolean value equal to its default*Value().
         */
        boolean isDefaultValue(Object value) {
            if (value instanceof Integer) {
                return (Integer) value == defaultIntValue;
            } else if (value instanceof Float) {
                // The Float is unboxed and compared with ==, so a NaN value never counts as
                // default and is written.
                return (Float) value == defaultFloatValue;
            } else if (value instanceof Boolean) {
                return (Boolean) value == defaultBooleanValue;
            }
            return false;
        }

        /**
         * Sets an int, float or boolean field to its default*Value(). Returns false for other types.
         */
        boolean setDefaultValue(Object object) {
            // Boxed field types get the same defaults, so a missing key gives an Integer field
            // defaultIntValue and not null.
            if (type == int.class || type == Integer.class) {
                set(object, defaultIntValue);
            } else if (type == float.class || type == Float.class) {
                set(object, defaultFloatValue);
            } else if (type == boolean.class || type == Boolean.class) {
                set(object, defaultBooleanValue);
            } else {
                return false;
            }
            return true;
        }

        /**
         * True if a missing value of this field may be created empty: not for primitives, strings,
         * boxed values and enums.
         */
        boolean isCreatable() {
            // Object and Enum are excluded as well, because an empty JSON object gives no concrete
            // class to build.
            return !type.isPrimitive() && type != String.class && !Number.class.isAssignableFrom(type)
                    && type != Boolean.class && type != Character.class && !type.isEnum()
                    && type != Enum.class && type != Object.class;
        }

        private static Class<?> elementType(Field field) {
            Type generic = field.getGenericType();
            if (!(generic instanceof ParameterizedType)) {
                return null;
            }
            Type[] arguments = ((ParameterizedType) generic).getActualTypeArguments();
            boolean isMap = ObjectMap.class.isAssignableFrom(field.getType()) || Map.class.isAssignableFrom(field.getType());
            // For maps, the value type is the second type argument. For ObjectMap<String, Foo> the
            // element type is Foo, and for Array<Foo> it is Foo.
            int index = isMap ? 1 : 0;
            if (index >= arguments.length) {
                return null;
            }
            Type argument = arguments[index];
            if (argument instanceof ParameterizedType) {
                // A nested generic argument such as Array<Foo> inside a map is reduced to its raw
                // class Array; wildcards and type variables give null.
                argument = ((ParameterizedType) argument).getRawType();
            }
            return argument instanceof Class ? (Class<?>) argument : null;
        }
    }
}
