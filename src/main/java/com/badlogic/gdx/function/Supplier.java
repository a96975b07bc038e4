package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.Supplier<T>}.
 */
@FunctionalInterface
public interface Supplier<T> {
    /**
     * Get the value.
     * @return The value.
     */
    T get();
}
