/*
 * Runtime-retained type marker, readable by reflection, which @Inherited also applies to
 * subclasses of an annotated class.
 */
package com.badlogic.gdx.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface AutoDisposable {
}
