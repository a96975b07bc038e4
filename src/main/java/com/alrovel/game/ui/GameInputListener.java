/*
 * Key, pointer, mouse and scroll callbacks plus update and a camera-input toggle; implementations
 * return true from the boolean callbacks when they act on an event.
 */
package com.alrovel.game.ui;

public interface GameInputListener {
    boolean onCaptureKeyDown(int keycode);
    boolean onKeyDown(int keycode);
    boolean onKeyUp(int keycode);
    boolean onKeyTyped(char character);

    boolean onTouchDown(int screenX, int screenY, int pointer, int button);
    boolean onTouchUp(int screenX, int screenY, int pointer, int button);
    boolean onTouchDragged(int screenX, int screenY, int pointer);

    boolean onMouseMoved(int screenX, int screenY);
    boolean onScrolled(int amount);
    void onScrollStopped(int direction);

    void update(float delta);

    void setCameraUserInputEnabled(boolean enabled);
}
