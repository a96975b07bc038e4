package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.BiFunction<T, U, R>}.
 */
@FunctionalInterface
public interface BiFunction<T, U, R> {
    /**
     * Apply a function.
     * @param t the first argument
     * @param u the second argument
     */
    R apply(T t, U u);
}
