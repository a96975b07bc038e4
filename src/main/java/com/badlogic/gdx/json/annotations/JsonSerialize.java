package com.badlogic.gdx.json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is read from and written to JSON.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonSerialize {

    /**
     * The JSON key. Empty means the field name.
     */
    String name() default "";

    /**
     * Element type and container class of an array field. Unused if value() is void.
     */
    JsonArray array() default @JsonArray(Void.class);

    /**
     * Key, value and container class of a map field. Unused if value() is void.
     */
    JsonMap map() default @JsonMap(map = Void.class, key = Void.class, value = Void.class);

    /**
     * If the key is missing from the JSON and the field is null, a new empty instance of the field
     * type is assigned (arrays, collections and other objects; not strings, boxed values or enums).
     */
    boolean createIfNull() default true;

    /**
     * If false, an int, float or boolean field equal to its default*Value() is not written, and
     * a missing key reads as that default.
     */
    boolean writeIfDefaultValue() default true;

    int defaultIntValue() default 0;

    float defaultFloatValue() default 0.0f;

    boolean defaultBooleanValue() default false;
}
