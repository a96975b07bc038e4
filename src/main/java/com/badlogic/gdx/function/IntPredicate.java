package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.IntPredicate}.
 */
@FunctionalInterface
public interface IntPredicate {
    /**
     * Test a predicate.
     * @param t the value of the number
     */
    boolean test(int t);
}
