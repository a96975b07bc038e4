package com.badlogic.gdx.lang;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection helpers.
 */
public class ClassUtils {

    /**
     * Returns the class given as type argument at the index to the nearest generic superclass of the
     * type, e.g. B for {@code class A extends C<B>}. Returns null if no superclass is generic, or if
     * the argument is not a class (a type variable or a wildcard).
     */
    public static Class<?> getClassOfGenericType(Class<?> type, int index) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superclass = c.getGenericSuperclass();
            if (!(superclass instanceof ParameterizedType)) {
                continue;
            }
            Type[] arguments = ((ParameterizedType) superclass).getActualTypeArguments();
            if (index >= arguments.length) {
                return null;
            }
            Type argument = arguments[index];
            if (argument instanceof ParameterizedType) {
                argument = ((ParameterizedType) argument).getRawType();
            }
            return argument instanceof Class ? (Class<?>) argument : null;
        }
        return null;
    }
}
