/*
 * Records which keys and first-pointer mouse buttons are currently down so other code can poll
 * them. Every callback returns false, so this tracking never claims an event.
 */
package com.alrovel.game.ui;

import com.badlogic.gdx.Input;

public class GameInputState implements GameInputListener {
    /**
     * Indexed by button code; codes must be below MAX_BUTTONS.
     */
    private boolean buttons[] = new boolean[MAX_BUTTONS];
    /**
     * Indexed by keycode; keycodes must be below MAX_KEYS.
     */
    private boolean keysDown[] = new boolean[MAX_KEYS];
    /**
     * Count of key-down events minus key-up events, used only for the ANY_KEY query.
     */
    private int keysDownNumber = 0;

    private static final int MAX_BUTTONS = 5;
    private static final int MAX_KEYS = 256;

    @Override
    public boolean onCaptureKeyDown(int keycode) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keycode) {
        keysDown[keycode] = true;
        keysDownNumber++;
        return false;
    }

    @Override
    public boolean onKeyUp(int keycode) {
        keysDown[keycode] = false;
        keysDownNumber--;
        return false;
    }

    @Override
    public boolean onKeyTyped(char character) {
        return false;
    }

    @Override
    public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
        // Only the first pointer changes button state, so other touches leave it alone.
        if(pointer == 0) {
            buttons[button] = true;
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        if(pointer == 0) {
            buttons[button] = false;
        }
        return false;
    }

    @Override
    public boolean onTouchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean onMouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean onScrolled(int amount) {
        return false;
    }

    @Override
    public void onScrollStopped(int direction) {

    }

    @Override
    public void update(float delta) {
        // Do nothing
    }

    @Override
    public void setCameraUserInputEnabled(boolean enabled) {
        // Do nothing
    }

    public boolean isButtonPressed(int button) {
        return buttons[button];
    }

    public boolean isKeyPressed(int key) {
        // ANY_KEY is answered from the counter instead of the array: after two key downs and one
        // key up it is 1, so ANY_KEY reads as pressed.
        if(key == Input.Keys.ANY_KEY) {
            return keysDownNumber > 0;
        }
        return keysDown[key];
    }
}
