/*
 * Lifecycle, per-step simulation, update, rendering and window callbacks for a screen;
 * GameScreenAdapter forwards them to the active screen, and enter/leave receive the screen on the
 * other side of a switch.
 */
package com.alrovel.game.screens;

public interface GameScreen {
	void create();

	void dispose();

	void enter(GameScreen prevScreen);

	void leave(GameScreen nextScreen);

	void prepare(double currentTime);

	void simulate(double currentTime, double span);

	void update();

	void resizeViewport(int width, int height);

	void resizeRenderTarget(int width, int height);

	void render(float alpha);

	void windowMoved(int windowX, int windowY);

	void cursorEntered(boolean entered);

	boolean slowFpsOnFocusLost();

}
