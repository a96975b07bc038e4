/*
 * Keeps menu key handlers as a stack: push puts a wrapped adapter at index 0, so the newest one
 * gets key-up events first and consumes them.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;

class MenuInputMultiplexer extends InputMultiplexer {
	/** Prevent key-up events from passing to the adapters. */
	private boolean block = false;

	boolean isEmpty() {
		return size() == 0;
	}

	void reset() {
		while (!isEmpty()) {
			removeProcessor(0);
		}
	}

	void block() { block = true; }
	void unblock() { block = false; }

	void push(MenuInputAdapter adapter) {
		addProcessor(0, new Adapter(adapter));
	}

	/**
	 * Removes the front processor, the one pushed last, without checking the adapter it is given.
	 */
	void pop(MenuInputAdapter adapter) {
		if (isEmpty()) { return; }
		removeProcessor(0);
	}

	@Override
	public boolean keyUp(int keycode) {
		// While blocked, key-ups are reported as handled, so none reaches any adapter.
		if (block) { return true; }
		return super.keyUp(keycode);
	}

	private static class Adapter extends InputAdapter {
		final MenuInputAdapter listener;

		Adapter(MenuInputAdapter listener) {
			this.listener = listener;
		}

		@Override
		public boolean keyUp(int keycode) {
			listener.onKeyUp(keycode);
			// Returning true stops InputMultiplexer from passing the key-up on to older adapters.
			return true;
		}

	}

}
