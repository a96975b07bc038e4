package com.badlogic.gdx.json.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a map field, see {@link JsonSerialize#map()}. The map is written as a JSON object: keys
 * as strings (enums by name), values by their declared type.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonMap {

    /**
     * The map class created when reading.
     */
    Class<?> map();

    Class<?> key();

    Class<?> value();
}
