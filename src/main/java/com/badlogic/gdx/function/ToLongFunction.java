package com.badlogic.gdx.function;

/**
 * A function producing a primitive long.
 * @param <T> Input type
 */
@FunctionalInterface
public interface ToLongFunction<T> {
    /**
     * A primitive result avoids boxing to Long.
     */
    long applyAsLong(T t);
}
