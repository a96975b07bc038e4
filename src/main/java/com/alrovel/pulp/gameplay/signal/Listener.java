package com.alrovel.pulp.gameplay.signal;

/**
 * Used with {@link Signal}.
 */
public interface Listener <T> {
	/**
	 * Called with the signal that fired and the object it carries.
	 */
	void receive (Signal<T> signal, T object);
}
