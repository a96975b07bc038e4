package com.badlogic.gdx.function;

/**
 * A throwable variant of {@code java.util.function.BiFunction<T, U, R>}.
 */
@FunctionalInterface
public interface ThrowableBiFunction<T, U, R, E extends Throwable> {
    /**
     * Apply a function.
     * @param param1 The first parameter.
     * @param param2 The second parameter.
     * @throws E if the function throws an exception.
     */
    R apply(T param1, U param2) throws E;
}
