package com.badlogic.gdx.function;

/**
 * A polyfill for {@code java.util.function.BooleanSupplier}.
 */
@FunctionalInterface
public interface BooleanSupplier {
    /**
     * Get a boolean.
     * @return The boolean value as a primitive boolean.
     */
    boolean getAsBoolean();
}
