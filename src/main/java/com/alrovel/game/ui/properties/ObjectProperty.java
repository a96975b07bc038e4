/*
 * Marks the fields that PropertiesBuilder turns into editor rows, with a label, a sort position
 * and optional nested settings for specialized editors. The nested annotations carry the settings
 * for each kind of editor.
 */
package com.alrovel.game.ui.properties;

import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ObjectProperty
{
    /**
     * When empty, getLabelText uses the field name instead.
     */
    String label() default "";
    /**
     * Fields are sorted ascending by this value and ties are broken by field name. The default -1
     * puts unindexed fields before any field with an index of 0 or more.
     */
    int sortIndex() default -1;

    // optional settings that select a specialized editor for the field
    IntSpinner[] asIntSpinner() default {};
    /**
     * Annotation members cannot be null, so an empty array is the way to leave a setting out.
     */
    FloatSpinner[] asFloatSpinner() default {};
    FilePicker[] asFilePicker() default {};
    TextArea[] asTextArea() default {};
    DropDownList[] asDropDownList() default {};
    LocaId[] asLocaId() default {};

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface IntSpinner
    {
        /**
         * The defaults span the whole int range, so the value is unbounded unless a limit is set.
         */
        int min() default Integer.MIN_VALUE;
        int max() default Integer.MAX_VALUE;
        int step() default 1;
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface FloatSpinner
    {
        /**
         * -Float.MAX_VALUE is the most negative finite float; Float.MIN_VALUE would instead be the
         * smallest positive value.
         */
        float min() default -Float.MAX_VALUE;
        float max() default Float.MAX_VALUE;
        float step() default 0.01f;
        int precision() default 2;
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface FilePicker
    {
        String folder() default ".";
        String extension() default "*";
    }


    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface TextArea
    {
        int width() default 200;
        int height() default 200;
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface DropDownList
    {
        DropDownListPropertyFactory.DropDownSuppliers.ListType listType() default DropDownListPropertyFactory.DropDownSuppliers.ListType.None;
        boolean addNoneOption() default false;
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface LocaId
    {
        /**
         * Has no default, so every use of LocaId must give a group.
         */
        String group();
        int width() default 200;
        int height() default 200;
    }
}
