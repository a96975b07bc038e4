package com.badlogic.gdx.function;

/**
 * A function producing a primitive int.
 * @param <T> Input type
 */
@FunctionalInterface
public interface ToIntFunction<T> {
    /**
     * A primitive result avoids boxing to Integer.
     */
    int applyAsInt(T t);
}
