package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.Consumer<T>}.
 */
@FunctionalInterface
public interface Consumer<T> {
    /**
     * Accept a consumption.
     * @param t the value given by the user
     */
    void accept(T t);
}
