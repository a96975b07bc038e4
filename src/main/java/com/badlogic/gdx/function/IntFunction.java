package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.IntFunction<R>}.
 */
@FunctionalInterface
public interface IntFunction<R> {
    /**
     * Applies a function.
     * @param t the value of the number
     */
    R apply(int t);
}
