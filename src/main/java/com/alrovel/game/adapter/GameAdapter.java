/*
 * Callbacks the game implements for its lifecycle, viewport and render-target sizing, visibility,
 * focus and cursor events, on top of the game loop listener. Window close requests are allowed
 * unless an implementation overrides allowCloseWindow.
 */
package com.alrovel.game.adapter;

import com.alrovel.game.loop.GameLoop;

public interface GameAdapter extends GameLoop.Listener {
	
	void create (boolean loadNativeLibraries, boolean setupLibTools);

	void dispose ();
	
	void resizeViewport (int width, int height);
	
	void resizeRenderTarget (int width, int height);
	
	void hide ();
	
	void show ();
	
	void loseFocus ();
	
	void gainFocus ();
	
	void cursorEntered (boolean entered);
	
	default void windowMoved (int x, int y) { /* do nothing */ }
	
	default boolean allowCloseWindow () {
		return true;
	}
	
}
