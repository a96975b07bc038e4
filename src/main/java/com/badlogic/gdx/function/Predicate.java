package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.Predicate<T>}.
 */
@FunctionalInterface
public interface Predicate<T> {
    /**
     * Test a predicate.
     * @param t the value to test
     */
    boolean test(T t);
}
