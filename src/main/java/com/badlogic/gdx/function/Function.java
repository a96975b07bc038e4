package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.Function<T, R>}.
 */
@FunctionalInterface
public interface Function<T, R> {
    /**
     * Apply a function.
     * @param t the value given by the user
     */
    R apply(T t);
}
