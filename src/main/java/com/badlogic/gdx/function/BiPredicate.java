package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.BiPredicate<T, U>}.
 */
@FunctionalInterface
public interface BiPredicate<T, U> {
    /**
     * Test a predicate.
     * @param t the first argument
     * @param u the second argument
     */
    boolean test(T t, U u);
}
