/*
 * Builds an editor row for an int value, choosing between a spinner and a plain text field. The
 * reflective entry point wraps the field in a getter and setter and forwards the field's
 * IntSpinner annotations. The other overloads pass null for those annotations. The last overload
 * uses the spinner factory when at least one IntSpinner entry exists, and otherwise the string
 * factory, with the value turned into decimal text and parsed back.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.Validators;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;

import java.lang.reflect.Field;

public class IntPropertyFactory implements ObjectPropertyFactory<Integer, Actor> {

    /**
     * Delegate for rows without spinner entries; the int travels through it as decimal text.
     */
    private StringPropertyFactory stringPropertyBuilder = new StringPropertyFactory();
    /**
     * Delegate for rows whose field carries at least one IntSpinner entry.
     */
    private IntSpinnerPropertyFactory intSpinnerPropertyBuilder = new IntSpinnerPropertyFactory();

    @Override
    public Actor addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
        ObjectProperty property = ObjectPropertyFactory.getAnnotation(field);
        String label = getLabelText(field, property);
        // An empty array here leads to the text-field path below, the same as null.
        ObjectProperty.IntSpinner[] spinnerArr = property.asIntSpinner();
        return addProperty(table, label, () -> {
            try {
                // getInt reads the field on the captured object; an IllegalAccessException is
                // rethrown unchecked, since the Supplier cannot declare it.
                return field.getInt(object);
            } catch (IllegalAccessException e) {
                throw new GdxRuntimeException("Error assigning value to object property", e);
            }
        }, (value) -> {
            try {
                // Getter and setter both capture object and field, so the row stays bound to that
                // one instance for its whole life.
                field.setInt(object, value);
            } catch (IllegalAccessException e) {
                throw new GdxRuntimeException("Error assigning value to object property", e);
            }
        }, Validators.INTEGERS, changeListener, spinnerArr);
    }

    /**
     * Passing null for the annotation means these convenience overloads always produce a text
     * field, never a spinner.
     */
    public Actor addProperty(VisTable table, String name, Supplier<Integer> getter, Consumer<Integer> setter, Runnable changeListener) {
        return addProperty(table, name, getter, setter, Validators.INTEGERS, changeListener, null);
    }

    @Override
    public Actor addProperty(VisTable table, String name, Supplier<Integer> getter, Consumer<Integer> setter, InputValidator validator, Runnable changeListener) {
        return addProperty(table, name, getter, setter, validator, changeListener, null);
    }

    public Actor addProperty(VisTable table, String name, Supplier<Integer> getter, Consumer<Integer> setter, InputValidator validator, Runnable changeListener,
                             ObjectProperty.IntSpinner[] annotation) {
        // Example: an array with one IntSpinner entry gives a spinner, while null or an empty
        // array gives the text field.
        if (annotation != null && annotation.length != 0) {
            // use a spinner actor since its an editor IntSpinner annotation
            return intSpinnerPropertyBuilder.addProperty(table, name, getter, setter, validator, changeListener, annotation);
        } else {
            // just use the string actor since its the normal one
            return stringPropertyBuilder.addProperty(table,
                    name,
                    () -> Integer.toString(getter.get()),
                    (value) -> {
                        try {
                            // Text that is not a whole decimal int, such as "12a", or that
                            // overflows int, such as "2147483648", throws NumberFormatException
                            // here. The setter is then skipped, the stored value stays as it was,
                            // and only a message goes to standard error.
                            Integer valueInt = Integer.valueOf(value);
                            setter.accept(valueInt);
                        } catch (NumberFormatException e) {
                            System.err.println("caught NumberFormatException: " + e.getMessage());
                        }
                    },
                    validator,
                    changeListener);
        }
    }

}
