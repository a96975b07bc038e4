/*
 * Creates an array of a requested length, such as String[]::new does.
 */
package com.codedisaster.rt.lib.function;

@FunctionalInterface
public interface ArraySupplier<T> {

	T[] get(int size);

}
