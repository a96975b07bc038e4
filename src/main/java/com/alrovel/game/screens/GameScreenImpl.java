/*
 * Base screen with empty lifecycle callbacks, a render that clears to opaque black, and state
 * shared with GameScreenAdapter: the adapter sets itself, the fade flag and alpha, and adds
 * simulated time that update() passes on and resets.
 */
package com.alrovel.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.function.BooleanSupplier;
import com.badlogic.gdx.graphics.GL30;

public abstract class GameScreenImpl implements GameScreen {

	protected GameScreenAdapter adapter;
	/**
	 * Set by update(float, float); also the start of the time budget in repeatUntilElapsed.
	 */
	private long lastUpdateTime = 0;
	protected boolean fadeEnabled = false;
	protected float fadeAlpha = 1.0f;
	/**
	 * Frame and simulation seconds handed to the last update(float, float).
	 */
	protected float lastUpdateFrameDeltaTime, lastUpdateSimulationDeltaTime;
	/**
	 * Simulated seconds since the last update; GameScreenAdapter adds each step, update() clears it.
	 */
	protected float accumulatedUpdateTime = 0;
	protected boolean ignoreScaleUI = false;

	public static final float defaultFadeDuration = 0.75f;

	void setAdapter(GameScreenAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void create() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void enter(GameScreen prevScreen) {
	}

	@Override
	public void leave(GameScreen nextScreen) {
	}

	@Override
	public void prepare(double currentTime) {
	}

	@Override
	public void simulate(double currentTime, double span) {
	}

	/**
	 * Passes the seconds since the previous update (0 the first time) and the simulated seconds
	 * accumulated meanwhile to update(float, float).
	 */
	@Override
	public void update() {
		update(lastUpdateTime != 0 ? (System.nanoTime() - lastUpdateTime) / 1e9f : 0f, accumulatedUpdateTime);
		accumulatedUpdateTime = 0;
	}

	/**
	 * Subclasses overriding this must call super for lastUpdateTime and the stored deltas to
	 * advance.
	 */
	public void update(float frameDeltaTime, float simulationDeltaTime) {
		lastUpdateTime = System.nanoTime();
		lastUpdateFrameDeltaTime = frameDeltaTime;
		lastUpdateSimulationDeltaTime = simulationDeltaTime;
	}

	@Override
	public void resizeViewport(int width, int height) {
	}

	@Override
	public void resizeRenderTarget(int width, int height) {
	}

	@Override
	public void render(float alpha) {
		GL30 gl30 = Gdx.gl30;
		gl30.glClearColor(0, 0, 0, 1);
		gl30.glClear(GL30.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void windowMoved(int windowX, int windowY) {
	}

	@Override
	public void cursorEntered(boolean entered) {
	}

	@Override
	public boolean slowFpsOnFocusLost() {
		return false;
	}

	/**
	 * Calls action at least once and keeps calling while it returns true and fewer than
	 * milliSeconds have passed since the last update(float, float), not since this call; e.g. 5
	 * gives a 5,000,000 ns budget. Returns whether the action was still active when the loop
	 * stopped.
	 */
	protected boolean repeatUntilElapsed(long milliSeconds, BooleanSupplier action) {
		boolean active;
		long elapsedTime;
		do {
			active = action.getAsBoolean();
			elapsedTime = System.nanoTime() - lastUpdateTime;
		} while (active && elapsedTime < milliSeconds * 1000000);
		return active;
	}

	void setFadeAlpha(boolean enabled, float alpha) {
		this.fadeEnabled = enabled;
		// With fading disabled the screen always reports full alpha 1.
		this.fadeAlpha = enabled ? alpha : 1.0f;
	}

}
