package com.alrovel.pulp.gameplay.signal;

import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Sends an object to every {@link Listener} added to it. Listeners may be added while the signal is dispatching;
 * they are called from the next dispatch on.
 */
public class Signal<T> {

	private final SnapshotArray<Listener<T>> listeners = new SnapshotArray<>(Listener.class);

	public void add(Listener<T> listener) {
		listeners.add(listener);
	}

	public void dispatch(T object) {
		Listener<T>[] items = listeners.begin();
		for (int i = 0, n = listeners.size; i < n; i++) {
			items[i].receive(this, object);
		}
		listeners.end();
	}
}
