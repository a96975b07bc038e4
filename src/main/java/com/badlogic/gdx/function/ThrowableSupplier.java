package com.badlogic.gdx.function;

/**
 * A throwable variant of {@code java.util.function.Supplier<T>}.
 */
@FunctionalInterface
public interface ThrowableSupplier<T, E extends Throwable> {
    /**
     * Get a value.
     * @return The value.
     * @throws E if the function throws an exception.
     */
    T get() throws E;
}
