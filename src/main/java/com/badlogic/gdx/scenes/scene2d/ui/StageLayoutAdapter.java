/*
 * Forwards every StageLayoutListener callback unchanged to a wrapped listener, including the
 * translation text and the captured-key results. A subclass can override only the callbacks it
 * handles itself and leave the rest to the wrapped listener.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

/**
 * A StageLayoutListener that hands everything on to another listener. Subclasses override what they
 * handle themselves.
 */
public class StageLayoutAdapter implements StageLayoutListener {

    /**
     * Set once by the constructor and called by every forwarding method, so it must be non-null
     * before the layout starts reporting.
     */
    protected final StageLayoutListener listener;

    public StageLayoutAdapter(StageLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onButtonDown(int nameId) {
        listener.onButtonDown(nameId);
    }

    @Override
    public void onMouseOver(int nameId) {
        listener.onMouseOver(nameId);
    }

    @Override
    public String getTranslation(String text, boolean uppercase) {
        return listener.getTranslation(text, uppercase);
    }

    @Override
    public boolean onCapturedKeyDown(int keycode) {
        return listener.onCapturedKeyDown(keycode);
    }

    @Override
    public boolean onCapturedKeyUp(int keycode) {
        return listener.onCapturedKeyUp(keycode);
    }
}
