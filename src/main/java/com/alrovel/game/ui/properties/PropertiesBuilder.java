/*
 * Keeps one static registry from value types to ObjectPropertyFactory instances and uses it to
 * build editor rows in a VisTable. addFieldsFromObject collects the fields that carry
 * ObjectProperty from the object's class and all its superclasses, makes them accessible, sorts
 * them, and hands each to the factory for its type. addField does the same for a single label
 * backed by a supplier and consumer. Without setupDefaultFactories or addFactory, lookups find
 * nothing and throw. Enums and some primitive types are routed to shared keys before the
 * exact-type lookup.
 */
package com.alrovel.game.ui.properties;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.factories.BooleanPropertyFactory;
import com.alrovel.game.ui.properties.factories.ColorPropertyFactory;
import com.alrovel.game.ui.properties.factories.EnumPropertyFactory;
import com.alrovel.game.ui.properties.factories.FloatPropertyFactory;
import com.alrovel.game.ui.properties.factories.IntPropertyFactory;
import com.alrovel.game.ui.properties.factories.IntRectanglePropertyFactory;
import com.alrovel.game.ui.properties.factories.IntVector3PropertyFactory;
import com.alrovel.game.ui.properties.factories.StringPropertyFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class PropertiesBuilder
{
    /**
     * Static, so every dialog shares it; Enum, Float, Integer and primitive boolean each act as a
     * key for a whole group of field types.
     */
    private static ObjectMap<Class, ObjectPropertyFactory> propertyFactories = new ObjectMap<>();

    public static void setupDefaultFactories()
    {
        propertyFactories.put(Integer.class, new IntPropertyFactory());
        propertyFactories.put(Float.class, new FloatPropertyFactory());
        // Keyed by primitive boolean, which is the key both lookup paths below use.
        propertyFactories.put(boolean.class, new BooleanPropertyFactory());
        propertyFactories.put(Enum.class, new EnumPropertyFactory<>());
        propertyFactories.put(String.class, new StringPropertyFactory());

        propertyFactories.put(Color.class, new ColorPropertyFactory());
        propertyFactories.put(IntRectangle.class, new IntRectanglePropertyFactory());
        propertyFactories.put(IntVector3.class, new IntVector3PropertyFactory());
    }

    public static void addFactory(Class type, ObjectPropertyFactory factory)
    {
        // ObjectMap.put replaces any factory already registered for the type, so a default can be
        // overridden after setup.
        propertyFactories.put(type, factory);
    }

    public static void addFieldsFromObject(VisTable table, Object object, Runnable changeListener)
    {
        Array<Field> fields = getEditableFields(object, ObjectProperty.class);
        for(Field field : fields)
        {
            ObjectPropertyFactory builder = null;
            // Every enum is its own class, so they all share the Enum key. A primitive float field
            // passes the float check because float.class.isAssignableFrom(float.class) is true. A
            // Float field fails it and reaches the Float key through the exact lookup instead.
            if (field.getType().isEnum())
            {
                builder = propertyFactories.get(Enum.class);
            }
            else if (field.getType().isAssignableFrom(float.class))
            {
                builder = propertyFactories.get(Float.class);
            }
            else if (field.getType().isAssignableFrom(boolean.class))
            {
                builder = propertyFactories.get(boolean.class);
            }
            else if (field.getType().isAssignableFrom(int.class))
            {
                builder = propertyFactories.get(Integer.class);
            }
            else
            {
                builder = propertyFactories.get(field.getType());
            }

            // A type with no factory stops the whole build, and rows already added stay in the
            // table.
            if(builder == null){
                throw new GdxRuntimeException("No ObjectPropertyFactory of type " + field.getType().getSimpleName() + " found.");
            }

            try
            {
                // Any failure inside a factory, including reflection errors, is rethrown as a
                // GdxRuntimeException.
                builder.addProperty(table, object, field, changeListener);
            }
            catch(Exception e)
            {
                throw new GdxRuntimeException(e);
            }
        }
    }

    public static<T> Object addField(VisTable table, Class<T> fieldType, String label, Supplier<T> supplier, Consumer<T> consumer, InputValidator validator, Runnable changeListener)
    {
        ObjectPropertyFactory builder;
        if (fieldType.isEnum())
        {
            builder = propertyFactories.get(Enum.class);
        }
        else if (fieldType.isAssignableFrom(float.class))
        {
            builder = propertyFactories.get(Float.class);
        }
        else if (fieldType.isAssignableFrom(Boolean.class))
        {
            builder = propertyFactories.get(boolean.class);
        }
        else if (fieldType.isAssignableFrom(int.class))
        {
            builder = propertyFactories.get(Integer.class);
        }
        else
        {
            builder = propertyFactories.get(fieldType);
        }

        if(builder == null){
            throw new GdxRuntimeException("No ObjectPropertyFactory of type " + fieldType.getSimpleName() + " found.");
        }

        try
        {
            // The returned widget is what PropertiesDialog keeps for later change notification.
            return builder.addProperty(table, label, supplier, consumer, validator, changeListener);
        }
        catch(Exception e)
        {
            throw new GdxRuntimeException(e);
        }
    }

    private static Array<Field> getEditableFields(Object object, Class<? extends Annotation> annotation)
    {
        // setAccessible lets the factories read and write private fields through Field.get and
        // Field.set.
        Array<Field> fields = findFields(object.getClass(), annotation);
        for(int i = 0; i < fields.size; i++){
            Field field = fields.get(i);
            field.setAccessible(true);
        }

        // Sorts by sortIndex, then by name. For example, fields x(2), z(-1) and a(-1) come out as
        // a, z, x.
        fields.sort((f1, f2) ->
        {
            int i1 = f1.getAnnotation(ObjectProperty.class).sortIndex();
            int i2 = f2.getAnnotation(ObjectProperty.class).sortIndex();
            if(i1 == i2){
                return f1.getName().compareTo(f2.getName());
            }
            return Integer.compare(i1, i2);
        });

        return fields;
    }

    private static Array<Field> findFields(Class<?> clazz, Class<? extends Annotation> ann)
    {
        Array<Field> set = new Array<>();
        Class<?> c = clazz;
        // Walks from the object's own class up through each superclass until null, so inherited
        // annotated fields are included.
        while (c != null)
        {
            for (Field field : c.getDeclaredFields())
            {
                if (field.isAnnotationPresent(ann))
                {
                    set.add(field);
                }
            }
            c = c.getSuperclass();
        }
        return set;
    }
}
