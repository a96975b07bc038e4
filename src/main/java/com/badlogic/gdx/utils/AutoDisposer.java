package com.badlogic.gdx.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Disposes the fields marked {@link AutoDispose} of an object, including inherited ones. The object
 * itself is not disposed. A field value is disposed if it is {@link Disposable}; otherwise, if its
 * class is marked {@link AutoDisposable}, its own marked fields are disposed. Arrays and iterables
 * are handled item by item; null values are skipped. The fields keep their values.
 */
public class AutoDisposer {

    public static void dispose(Object object) {
        if (object == null) return;
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !field.isAnnotationPresent(AutoDispose.class)) continue;
                try {
                    field.setAccessible(true);
                    disposeValue(field.get(object));
                } catch (IllegalAccessException e) {
                    throw new GdxRuntimeException("Cannot dispose field " + field, e);
                }
            }
        }
    }

    private static void disposeValue(Object value) {
        if (value == null) return;
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) disposeValue(item);
        } else if (value instanceof Array) {
            Array<?> array = (Array<?>) value;
            for (int i = 0; i < array.size; i++) disposeValue(array.get(i));
        } else if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) disposeValue(item);
        } else if (value instanceof Disposable) {
            ((Disposable) value).dispose();
        } else if (value.getClass().isAnnotationPresent(AutoDisposable.class)) {
            dispose(value);
        }
    }
}
