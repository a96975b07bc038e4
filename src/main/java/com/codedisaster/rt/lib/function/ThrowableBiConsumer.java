package com.codedisaster.rt.lib.function;

/**
 * A {@link java.util.function.BiConsumer} whose accept() may throw E.
 */
@FunctionalInterface
public interface ThrowableBiConsumer<T, U, E extends Throwable> {

	void accept(T t, U u) throws E;

}
