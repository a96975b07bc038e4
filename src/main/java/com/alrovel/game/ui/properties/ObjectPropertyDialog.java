/*
 * Gives a class a display name; ObjectPropertiesWindow uses a non-empty name as its title and
 * otherwise falls back to the simple class name.
 */
package com.alrovel.game.ui.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ObjectPropertyDialog
{
    String name() default "";
}
