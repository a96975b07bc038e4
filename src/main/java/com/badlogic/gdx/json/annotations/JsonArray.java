package com.badlogic.gdx.json.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an {@link com.badlogic.gdx.utils.Array} field, see {@link JsonSerialize#array()}.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonArray {

    /**
     * The declared element type. Elements of a subclass record their class if this type is
     * {@link JsonSerializable#dynamic()}.
     */
    Class<?> value();

    /**
     * The array class created when reading.
     */
    Class<?> array() default com.badlogic.gdx.utils.Array.class;

    /**
     * The ordered flag of the array created when reading.
     */
    boolean ordered() default true;
}
