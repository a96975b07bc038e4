package com.badlogic.gdx.function;

/**
 * A consumer of a primitive int and an object.
 */
@FunctionalInterface
public interface IntObjConsumer<T> {
    /**
     * Consumes a number and an object.
     * @param t the value of the number
     * @param u the object
     */
    void accept(int t, T u);
}
