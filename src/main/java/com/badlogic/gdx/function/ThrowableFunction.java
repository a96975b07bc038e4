package com.badlogic.gdx.function;

/**
 * A throwable variant of {@code java.util.function.Function<T, R>}.
 */
@FunctionalInterface
public interface ThrowableFunction<T, R, E extends Throwable> {
    /**
     * Apply a function.
     * @param t The input value.
     * @return The result.
     * @throws E if the function throws an exception.
     */
    R apply(T t) throws E;
}
