/*
 * Adds a label and an EditorIntSpinner to a table, bound to an int through a getter and setter.
 * The reflective entry point wraps an int field. The other overloads pass an empty IntSpinner
 * array, so the spinner spans Integer.MIN_VALUE to Integer.MAX_VALUE in steps of 1. The int
 * factory calls the last overload with a non-empty array, which sets the bounds and step.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.Validators;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.spinner.Spinner;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.widget.EditorIntSpinner;

import java.lang.reflect.Field;

public class IntSpinnerPropertyFactory implements ObjectPropertyFactory<Integer, Spinner> {

    @Override
    public Spinner addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
        ObjectProperty property = ObjectPropertyFactory.getAnnotation(field);
        String label = getLabelText(field, property);
        // The field's own IntSpinner annotations are not read on this path, so the row gets the
        // full int range.
        return addProperty(table, label, () -> {
            try {
                return field.getInt(object);
            } catch (IllegalAccessException e) {
                throw new GdxRuntimeException("Error assigning value to object property", e);
            }
        }, (value) -> {
            try {
                field.setInt(object, value);
            } catch (IllegalAccessException e) {
                throw new GdxRuntimeException("Error assigning value to object property", e);
            }
        }, changeListener);
    }

    /**
     * Takes a plain scene2d Table rather than a VisTable, so the spinner can be placed in any
     * table.
     */
    public Spinner addProperty(Table table, String name, Supplier<Integer> getter, Consumer<Integer> setter, Runnable changeListener) {
        return addProperty(table, name, getter, setter, Validators.INTEGERS, changeListener, new ObjectProperty.IntSpinner[]{});
    }

    @Override
    public Spinner addProperty(VisTable table, String name, Supplier<Integer> getter, Consumer<Integer> setter, InputValidator validator, Runnable changeListener) {
        return addProperty(table, name, getter, setter, validator, changeListener, new ObjectProperty.IntSpinner[]{});
    }

    /**
     * annotation must not be null, because its length is read without a check. Both overloads here
     * pass an empty array, and the int factory passes only non-empty ones.
     */
    public Spinner addProperty(Table table, String name, Supplier<Integer> getter, Consumer<Integer> setter, InputValidator validator, Runnable changeListener,
                               ObjectProperty.IntSpinner[] annotation) {

        VisLabel label = new VisLabel(name);
        label.setAlignment(Align.left);
        // The label takes its own left-aligned cell, padded on the right by Padding, so the
        // spinner lands in the next cell of the same row.
        table.add(label).padRight(Padding).left();

        // Min, max and step come from the first annotation entry only; an empty array, as the
        // overloads without one pass, gives the IntSpinner defaults.
        boolean given = annotation.length > 0;
        // Example: an entry with min 0, max 100 and step 5 gives a spinner from 0 to 100 that
        // moves by 5.
        EditorIntSpinner spinner = new EditorIntSpinner(given ? annotation[0].min() : Integer.MIN_VALUE,
                given ? annotation[0].max() : Integer.MAX_VALUE, given ? annotation[0].step() : 1,
                getter,
                (value) -> {
                    // The setter runs first, so the change listener already sees the new value. A
                    // null listener is allowed and skipped.
                    setter.accept(value);
                    if (changeListener != null) changeListener.run();
                });

        // fillX and expandX stretch the spinner across the remaining width, and row() ends the
        // line so the next property starts below.
        table.add(spinner).left().fillX().expandX().row();
        return spinner;
    }


}
