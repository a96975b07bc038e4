/*
 * Sets the contract for building one editor widget in a VisTable. A widget is bound either to an
 * object's field through reflection or to a supplier and consumer pair. PropertiesBuilder picks an
 * implementation by value type. Shared helpers read a field's value, its annotation and its label
 * text.
 */
package com.alrovel.game.ui.properties;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.VisTable;

import java.lang.reflect.Field;

public interface ObjectPropertyFactory<T, A extends Actor>
{
    int Padding = 2;
    /**
     * Accepts any input; the short addProperty overload uses it together with a no-op change
     * listener.
     */
    InputValidator emptyValidator = (str) -> true;

    A addProperty(VisTable table, Object object, Field field, Runnable changeListener);
    A addProperty(VisTable table, String label, Supplier<T> supplier, Consumer<T> consumer, InputValidator validator, Runnable changeListener);

    default A addProperty(VisTable table, String label, Supplier<T> supplier, Consumer<T> consumer)
    {
        return addProperty(table, label, supplier, consumer, emptyValidator, () -> { });
    }

    static<T> T accessFieldObject(Object object, Field field, Class<T> clazz)
    {
        try
        {
            // The cast to T is unchecked because of erasure, so a field of another type fails
            // where the caller uses the result, not here.
            return (T)field.get(object);
        }
        catch (IllegalAccessException e)
        {
            throw new GdxRuntimeException("Error accessing object property as " + clazz.getSimpleName(), e);
        }
    }

    default String getLabelText(Field field, ObjectProperty annotation)
    {
        // An empty label falls back to the field name; for example, a field speed gives "speed: ".
        return ((annotation.label().equals("")) ? field.getName() : annotation.label()) + ": ";
    }

    static ObjectProperty getAnnotation(Field field)
    {
        return field.getDeclaredAnnotation(ObjectProperty.class);
    }
}
