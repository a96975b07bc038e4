/*
 * Gathers raw keyboard, mouse and UI-button input into per-kind event lists and into one combined
 * list kept in arrival order. Key and mouse-button input is first translated into a control
 * action, and input that maps to no action is not recorded; drags, moves, scrolls and UI buttons
 * are always recorded. Events pile up until clear is called, and ExplorationSimulation clears
 * after its node has read them. Each handler returns what InputAdapter returns, so input is not
 * consumed here.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.KeyUpEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDragEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.MouseScrollEvent;
import com.alrovel.pulp.gameplay.events.MouseUpEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;

public class InputEventCollector extends InputAdapter implements StageLayoutListener {
    private Array<MouseDownEvent> mouseDownEvents = new Array<MouseDownEvent>();
    private Array<MouseUpEvent> mouseUpEvents = new Array<MouseUpEvent>();
    private Array<MouseDragEvent> mouseDragEvents = new Array<MouseDragEvent>();
    private Array<MouseMoveEvent> mouseMoveEvents = new Array<MouseMoveEvent>();
    private Array<MouseScrollEvent> mouseScrollEvents = new Array<MouseScrollEvent>();
    private Array<KeyUpEvent> keyUpEvents = new Array<KeyUpEvent>();
    private Array<KeyDownEvent> keyDownEvents = new Array<KeyDownEvent>();
    private Array<UIButtonDownEvent> uiButtonDownEvents = new Array<UIButtonDownEvent>();
    /**
     * Holds the same event objects as the typed lists, in the order they arrived across all kinds.
     */
    private Array<GameEvent> allEvents = new Array<GameEvent>();

    /**
     * The last raw keycodes and button, updated even when they map to no action, and not reset by
     * clear.
     */
    private int lastKeyDown;
    private int lastKeyUp;
    private int lastButtonUp;

    /**
     * Events from earlier frames stay until this runs. The last key and button values are left
     * untouched.
     */
    public void clear() {
        allEvents.clear();

        mouseDownEvents.clear();
        mouseUpEvents.clear();
        mouseDragEvents.clear();
        mouseMoveEvents.clear();
        mouseScrollEvents.clear();
        keyUpEvents.clear();
        keyDownEvents.clear();
        uiButtonDownEvents.clear();
    }

    @Override
    public boolean keyDown(int keycode) {
        Controls.Action action = Controls.translateKeyToAction(keycode);
        // A key that maps to Controls.Action.None creates no event but still updates lastKeyDown
        // below.
        if (action != Controls.Action.None) {
            KeyDownEvent event = new KeyDownEvent(action);
            keyDownEvents.add(event);
            allEvents.add(event);
        }

        lastKeyDown = keycode;
        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        Controls.Action action = Controls.translateKeyToAction(keycode);
        if (action != Controls.Action.None) {
            KeyUpEvent event = new KeyUpEvent(action);
            keyUpEvents.add(event);
            allEvents.add(event);
        }

        lastKeyUp = keycode;
        return super.keyUp(keycode);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Only the button is mapped and pointer is ignored, so touches from any pointer are
        // recorded alike. Unlike touchUp, a press does not update lastButtonUp.
        Controls.Action action = Controls.translateButtonToAction(button);
        if (action != Controls.Action.None) {
            MouseDownEvent event = new MouseDownEvent(action, screenX, screenY);
            mouseDownEvents.add(event);
            allEvents.add(event);
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Controls.Action action = Controls.translateButtonToAction(button);
        if (action != Controls.Action.None) {
            MouseUpEvent event = new MouseUpEvent(action, screenX, screenY);
            mouseUpEvents.add(event);
            allEvents.add(event);
        }

        lastButtonUp = button;
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Drags carry only a position and are never filtered through an action mapping.
        MouseDragEvent event = new MouseDragEvent(screenX, screenY);
        mouseDragEvents.add(event);
        allEvents.add(event);

        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        MouseMoveEvent event = new MouseMoveEvent(screenX, screenY);
        mouseMoveEvents.add(event);
        allEvents.add(event);

        return super.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(float amountX, float amount) {
        // The vertical amount is cast to int, which truncates toward zero: 0.5 becomes 0 and -1.7
        // becomes -1. The horizontal amount is dropped.
        MouseScrollEvent event = new MouseScrollEvent((int) amount);
        mouseScrollEvents.add(event);
        allEvents.add(event);

        return super.scrolled(amountX, amount);
    }

    @Override
    public void onButtonDown(int layoutId) {
        UIButtonDownEvent event = new UIButtonDownEvent(layoutId);
        uiButtonDownEvents.add(event);
        allEvents.add(event);
    }

    /**
     * Returns the live list, so its contents change with later input and with clear.
     */
    public Array<GameEvent> getAllEvents() {
        return allEvents;
    }

    public int getLastKeyDown() {
        return lastKeyDown;
    }

    public int getLastButtonUp() {
        return lastButtonUp;
    }

    public int getLastKeyUp() {
        return lastKeyUp;
    }
}
