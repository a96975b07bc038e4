/*
 * Turns raw input into camera pan and zoom requests for subclasses: holding space arms mouse
 * panning, a left-button press on the first pointer starts a drag, and each drag step reports its
 * pixel delta through onCameraPan. The plus and minus keys always zoom, while scroll zoom works
 * only with space held. Subclasses supply update and the two camera callbacks.
 */
package com.alrovel.game.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.IntVector2;

public abstract class GameInputCameraPanListener implements GameInputListener {
    /** Does this camera panner react to the space key to allow mouse panning? */
    private final boolean processMousePanKeys;
    /** Is mouse panning allowed (space key held)? */
    protected boolean allowMousePan = false;
    /** Is a mouse pan in progress? Only valid if `allowMousePan` is also set */
    private boolean mousePanEnabled = false;
    /** The mouse position (screen coordinates) from the previous mouse pan update */
    private IntVector2 previousMousePanPosition = new IntVector2();

    /** If this is true, the camera is enabled to have its state modified by the user */
    protected boolean cameraUserInputEnabled = true;

    /**
     * Defaults to reacting to the space key.
     */
    protected GameInputCameraPanListener() {
        this(true);
    }

    protected GameInputCameraPanListener(boolean processMousePanKeys) {
        this.processMousePanKeys = processMousePanKeys;
    }

    @Override
    public boolean onCaptureKeyDown(int keycode) {
        return false;
    }
    @Override
    public boolean onKeyDown(int keycode) {
        // With key processing off, allowMousePan stays false unless a subclass sets it.
        if(processMousePanKeys) {
            if (keycode == Input.Keys.SPACE) {
                allowMousePan = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keycode) {
        if(processMousePanKeys) {
            if (keycode == Input.Keys.SPACE) {
                allowMousePan = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyTyped(char character) {
        if(character == '+') {
            onCameraZoom(1);
            return true;
        }
        else if(character == '-') {
            onCameraZoom(-1);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
        if(allowMousePan) {
            // Only the first pointer's left button starts a pan; the press position becomes the
            // origin of the first drag step.
            if (pointer == 0 && button == Input.Buttons.LEFT) {
                mousePanEnabled = true;
                previousMousePanPosition.set(screenX, screenY);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        if(allowMousePan) {
            if (pointer == 0 && button == Input.Buttons.LEFT) {
                mousePanEnabled = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchDragged(int screenX, int screenY, int pointer) {
        // Both flags are checked, so releasing space mid-drag stops panning at once even though
        // mousePanEnabled is still set.
        if(pointer == 0 && allowMousePan && mousePanEnabled) {
            // The x delta is negated and the y delta is not: a drag from (100,100) to (110,90)
            // gives onCameraPan(-10, -10).
            onCameraPan(-screenX + previousMousePanPosition.x, screenY - previousMousePanPosition.y);

            // Moving the origin makes each call report only the movement since the previous drag
            // event.
            previousMousePanPosition.set(screenX, screenY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onMouseMoved(int screenX, int screenY) {
        // Reports moves as handled while a pan is active.
        return allowMousePan && mousePanEnabled;
    }

    @Override
    public boolean onScrolled(int amount) {
        return false;
    }

    @Override
    public void onScrollStopped(int direction) {
        if(allowMousePan) {
            // Zooms opposite to the scroll direction, and only while space is held.
            onCameraZoom(-direction);
        }
    }

    @Override
    public void setCameraUserInputEnabled(boolean enabled) {
        // Only stored here; the protected field is left for subclasses to consult.
        cameraUserInputEnabled = enabled;
    }

    public abstract void onCameraPan(int x, int y);
    public abstract void onCameraZoom(int amount);
}
