package com.alrovel.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;

/**
 * Feeds input first to the added processors (the UI stages), then to the game input listener.
 * Key presses reach the listener's capture hook before anything else. A vertical scroll that
 * nobody consumed is reported once more, with its direction, when no scroll came for a while.
 */
public class GameInputProcessor extends InputMultiplexer {

    /**
     * Seconds without scroll input after which scrolling counts as stopped.
     */
    private static final float SCROLL_STOP_TIME = 0.1f;

    private final GameInputListener listener;
    private int scrollDirection = 0;
    private float scrollIdleTime;

    public GameInputProcessor(GameInputListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean keyDown(int keycode) {
        return listener.onCaptureKeyDown(keycode) || super.keyDown(keycode) || listener.onKeyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        return super.keyUp(keycode) || listener.onKeyUp(keycode);
    }

    @Override
    public boolean keyTyped(char character) {
        return super.keyTyped(character) || listener.onKeyTyped(character);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return super.touchDown(screenX, screenY, pointer, button) || listener.onTouchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return super.touchUp(screenX, screenY, pointer, button) || listener.onTouchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return super.touchDragged(screenX, screenY, pointer) || listener.onTouchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return super.mouseMoved(screenX, screenY) || listener.onMouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (super.scrolled(amountX, amountY)) {
            return true;
        }
        // The listener sees vertical scrolling only, as a direction: 1 down, -1 up.
        int amount = (int) Math.signum(amountY);
        if (amount == 0) {
            return false;
        }
        if (listener.onScrolled(amount)) {
            return true;
        }
        scrollDirection = amount;
        scrollIdleTime = 0;
        return false;
    }

    /**
     * Called once per frame with the frame time in seconds.
     */
    public void update(float delta) {
        listener.update(delta);
        if (scrollDirection != 0) {
            scrollIdleTime += delta;
            if (scrollIdleTime >= SCROLL_STOP_TIME) {
                listener.onScrollStopped(scrollDirection);
                scrollDirection = 0;
            } else {
                // keeps windows that draw only on demand rendering until the stop is reported
                Gdx.graphics.requestRendering();
            }
        }
    }
}
