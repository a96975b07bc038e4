/*
 * Owns the active screen, forwards frame and window calls to it and switches screens on the
 * simulation tick. Switches are queued in switchToScreenAction and run from simulate right after
 * the current screen simulates. A fade drives fadeTime from a negative value up to zero, schedules
 * the switch there, then counts up to fadeInDuration while render turns fadeTime into an alpha for
 * the screen.
 */
package com.alrovel.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.profiler.Sample;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.adapter.events.GameWindowResizeEvent;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.util.DeferredRunnable;
import com.codedisaster.rt.lib.math.Numbers;

public class GameScreenAdapter {

	private GameScreenImpl currentScreen;
	private long currentScreenEnterTime;

	private DeferredRunnable switchToScreenAction = new DeferredRunnable();

	private double fadeTime;
	private double fadeOutDuration;
	private double fadeInDuration;
	private GameScreenImpl fadeTargetScreen;
	/**
	 * 3 during a fade; each simulate once fadeTime has reached fadeInDuration subtracts one, so
	 * fading stays on for three such steps.
	 */
	private int fadeEnabled = 0;

	public GameScreenAdapter(GameScreenImpl initialScreen) {
		initialScreen.setAdapter(this);
		currentScreen = initialScreen;
	}

	public void setScreen(GameScreenImpl screen) {
		// A direct switch turns off any fade in progress.
		fadeEnabled = 0;
		setScreenInternal(screen);
	}

	private void setScreenInternal(GameScreenImpl screen) {
		// Deferred so the switch runs inside simulate, after the old screen's simulate step,
		// rather than at the moment of the call.
		switchToScreenAction.schedule(() -> {
			final long leaveTime = System.nanoTime();
			GameStatics.log.info("{} ({} seconds) -> {}", currentScreen.getClass().getSimpleName(), (leaveTime - currentScreenEnterTime) / Numbers.NANOSECONDS_PER_SECOND_F64, screen.getClass().getSimpleName());
			currentScreen.leave(screen);
			makeCurrent(screen);
		});
	}

	public void fadeToScreen(GameScreenImpl screen, float fadeDuration) {
		fadeToScreen(screen, fadeDuration, fadeDuration);
	}

	public void fadeToScreen(GameScreenImpl screen, float fadeOutDuration, float fadeInDuration) {
		fadeEnabled = 3;
		fadeTargetScreen = screen;
		this.fadeOutDuration = Math.max(fadeOutDuration, 0.0);
		this.fadeInDuration = Math.max(fadeInDuration, 0.0);
		// Starts at or below -1/60 so even a zero fade-out begins negative and the zero crossing
		// in simulate still fires; e.g. a fade-out of 0.75 starts at -0.75.
		this.fadeTime = Math.min(-this.fadeOutDuration, -1.0 / 60);
	}

	private void makeCurrent(GameScreenImpl screen) {
		screen.setAdapter(this);
		screen.enter(currentScreen);
		// The new screen begins with fading on at alpha 0 until render passes the real value.
		screen.setFadeAlpha(true, 0);
		currentScreen = screen;
		currentScreenEnterTime = System.nanoTime();
		// Queues a deferred resize event with the current window size so listeners get it after
		// the switch.
		GameStatics.events.signal(e -> {
			e.width = Gdx.graphics.getWidth();
			e.height = Gdx.graphics.getHeight();
		}, GameWindowResizeEvent.class, EventHandler.SignalMode.DEFERRED);
	}

	public void create() {
		currentScreen.create();
		GameScreenImpl initialScreen = currentScreen;
		// Cleared so the initial screen's enter() receives null as the previous screen.
		currentScreen = null;
		makeCurrent(initialScreen);
	}

	public void dispose() {
		// null tells the screen there is no next screen.
		currentScreen.leave(null);
		currentScreen.dispose();
	}

	public void prepare(double currentTime) {
		currentScreen.prepare(currentTime);
	}

	public void simulate(double currentTime, double span) {
		currentScreen.simulate(currentTime, span);
		// Feeds the total that GameScreenImpl.update() hands over as simulation time.
		currentScreen.accumulatedUpdateTime += span;
		switchToScreenAction.execute();
		if (fadeEnabled > 0) {
			// Zero or negative on the step that reaches or crosses zero, e.g. -0.01 * 0.0067; the
			// switch scheduled here runs on the next simulate.
			double fadeSign = fadeTime * (fadeTime + span);
			if (fadeSign <= 0 && fadeTargetScreen != null) {
				setScreenInternal(fadeTargetScreen);
				fadeTargetScreen = null;
			}
			// Clamped at fadeInDuration; e.g. fade-out 0.75 with span 0.25 goes -0.75, -0.5,
			// -0.25, then 0 with the switch scheduled, and on the next step the switch runs while
			// fadeTime climbs toward fadeInDuration.
			fadeTime = Math.min(fadeTime + span, fadeInDuration);
			if (fadeTime >= fadeInDuration) {
				--fadeEnabled;
			}
		}
	}

	public void update() {
		currentScreen.update();
	}

	public void resizeViewport(int width, int height) {
		currentScreen.resizeViewport(width, height);
	}

	public void resizeRenderTarget(int width, int height) {
		currentScreen.resizeRenderTarget(width, height);
	}

	public void render(float alpha) {
		try (Sample sample = GameStatics.profiler.sampleCPU("Screen", false)) {
			double fadeAlpha = 1.0;
			if (fadeEnabled > 0) {
				fadeAlpha = 0;
				// Before the switch alpha falls from 1 to 0 over fadeOutDuration, after it rises
				// from 0 to 1 over fadeInDuration; a zero duration leaves alpha at 0.
				if (fadeTime < 0) {
					if (fadeOutDuration > 0) {
						fadeAlpha = -fadeTime / fadeOutDuration;
					}
				} else {
					if (fadeInDuration > 0) {
						fadeAlpha = fadeTime / fadeInDuration;
					}
				}
				// Clamping covers the -1/60 start exceeding a short fade-out: 0.01 would give
				// 1.67.
				fadeAlpha = MathUtils.clamp(fadeAlpha, 0.0, 1.0);
			}
			// With no fade, setFadeAlpha gives the screen alpha 1.
			currentScreen.setFadeAlpha(fadeEnabled > 0, (float) fadeAlpha);
			currentScreen.render(alpha);
		}
	}

	public void loseFocus() {
	}

	public void gainFocus() {
	}

	public void windowMoved(int windowX, int windowY) {
		currentScreen.windowMoved(windowX, windowY);
	}

	public void cursorEntered(boolean entered) {
		currentScreen.cursorEntered(entered);
	}

	public boolean slowFpsOnFocusLost() {
		return currentScreen.slowFpsOnFocusLost();
	}

}
