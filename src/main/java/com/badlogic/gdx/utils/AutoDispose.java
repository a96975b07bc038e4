/*
 * Runtime-retained marker for fields only, readable through reflection.
 */
package com.badlogic.gdx.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface AutoDispose {
}
