package com.badlogic.gdx.function;

/**
 * A two-argument function producing a primitive byte.
 * @param <T> Input type
 * @param <U> Input type
 */
@FunctionalInterface
public interface ToByteBiFunction<T, U> {
    /**
     * A primitive result avoids boxing to Byte.
     */
    byte applyAsByte(T t, U u);
}
