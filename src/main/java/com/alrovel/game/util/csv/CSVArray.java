/*
 * Declares a field annotation kept at runtime for reflection, carrying a container class, a
 * required element class and an ordered flag.
 */
package com.alrovel.game.util.csv;

import com.badlogic.gdx.utils.Array;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CSVArray {

    Class<?> array() default Array.class;

    /**
     * No default, so every use of the annotation must name this class.
     */
    Class<?> value();

    boolean ordered() default true;

}
