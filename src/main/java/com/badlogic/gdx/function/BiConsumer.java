package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.BiConsumer<T, U>}.
 */
@FunctionalInterface
public interface BiConsumer<T, U> {
    /**
     * Accept two values.
     * @param t the first argument
     * @param u the second argument
     */
    void accept(T t, U u);
}
