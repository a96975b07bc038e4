package com.codedisaster.rt.lib.function;

/**
 * A {@link java.util.function.Consumer} whose accept() may throw E.
 */
@FunctionalInterface
public interface ThrowableConsumer<T, E extends Throwable> {

	void accept(T t) throws E;

}
