package com.badlogic.gdx.function;

/**
 * A throwable variant of {@code java.util.function.Consumer<T>}.
 */
@FunctionalInterface
public interface ThrowableConsumer<T, E extends Throwable> {
    /**
     * Consume a value.
     * @param t The value.
     * @throws E if the function throws an exception.
     */
    void accept(T t) throws E;
}
