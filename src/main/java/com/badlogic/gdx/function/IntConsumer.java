package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.IntConsumer}.
 */
@FunctionalInterface
public interface IntConsumer {
    /**
     * Consumes a number.
     * @param t the value of the number
     */
    void accept(int t);
}
