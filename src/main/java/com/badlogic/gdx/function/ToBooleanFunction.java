package com.badlogic.gdx.function;

/**
 * A function producing a primitive boolean.
 * @param <T> Input type
 */
@FunctionalInterface
public interface ToBooleanFunction<T> {
    /**
     * A primitive result avoids boxing to Boolean.
     */
    boolean applyAsBoolean(T t);
}
