package com.alrovel.game.util.csv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used for storing fields as CSV and also storing metadata
 * Usage:
 *
 * class Data {
 *     @CSVSerialize(name="field1", isIdField=true)
 *     public String field1;
 *
 *     @CSVSerialize(name="field2")
 *     public int field2;
 * }
 *
 * <p>
 * name field denotes the column name
 * <br>
 * isIdField denotes that this field is the id field of the entry, used to match rows of the file
 * to existing objects
 * <br>
 * sortIndex denotes the column order; fields with equal index are ordered by field name
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CSVSerialize {
    /**
     * An empty name means the Java field name is used as the column header.
     */
    String name() default "";
    boolean isIdField() default false;
    /**
     * Columns sort ascending by this index, so fields left at 999 follow any field with a lower
     * index.
     */
    int sortIndex() default 999;
}
