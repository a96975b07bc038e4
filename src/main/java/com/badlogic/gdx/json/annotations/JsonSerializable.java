package com.badlogic.gdx.json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose {@link JsonSerialize} fields are read and written by AnnotatedJson. Subclasses
 * and implementing classes use the nearest annotation found in their class hierarchy.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonSerializable {

    /**
     * Values declared with this type may hold subclasses: their class is recorded in the JSON
     * (under "class") and resolved through the class tags registered with the Json instance.
     */
    boolean dynamic() default false;

    /**
     * Float and double fields are written as hexadecimal floating point strings, which read back
     * to the exact same value. Plain numbers are read as well.
     */
    boolean encodeFP() default false;

    /**
     * Null fields are written as JSON null. By default they are left out.
     */
    boolean writeNull() default false;
}
