/*
 * A scene2d stage whose update, drawing and input handlers all run under one lock shared by every
 * instance, so calls from different threads never interleave. Updating is paced by drawing: act
 * runs only after a draw, once per draw. Before most events reach the actors, an any-input
 * callback runs and can claim them, and touches that miss the canvas actor count as handled.
 */
package com.alrovel.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.function.BooleanSupplier;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SynchronizedStage extends Stage {
    /**
     * Static, so all stages serialize against each other, not just against their own calls.
     */
    private static final Lock lock = new ReentrantLock();

    /**
     * False until the first draw, so act does nothing before the stage has drawn once.
     */
    private AtomicBoolean canUpdate = new AtomicBoolean(false);

    private Actor canvas;
    private final Vector2 tmpVec2 = new Vector2();

    private BooleanSupplier onAnyInput = () -> false;
    private IntVector2 anyInputMouseLastPos = new IntVector2();
    /**
     * Squared mouse distance accumulated since the any-input callback last fired from mouse
     * movement.
     */
    private int anyInputMouseMoveAccum;

    /**
     * A single move of (12, 12), with squared length 288, is enough to exceed this threshold of
     * 256.
     */
    private static final int ANY_INPUT_MOUSE_TOLERANCE_SQ = 16 * 16;

    public SynchronizedStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
        setCanvas(null);
        getRoot().setTransform(false);
    }

    @SuppressWarnings("ConstantConditions")
    public void setCanvas(Actor canvas) {
        // A null canvas becomes an actor that is hit everywhere, so hitCanvas is then always true
        // and touches count as handled only when the callback or an actor takes them.
        this.canvas = canvas != null ? canvas
                : new Actor() {
            @Override
            public Vector2 stageToLocalCoordinates(Vector2 stageCoords) {
                return stageCoords;
            }

            @Override
            public Actor hit (float x, float y, boolean touchable) {
                return this;
            }
        };
    }

    @Override
    public void act(float delta) {
        try {
            lock.lock();
            // Clearing the flag after acting means a second act before the next draw is skipped.
            if(canUpdate.get()) {
                super.act(delta);
                canUpdate.set(false);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void draw() {
        try {
            lock.lock();
            super.draw();
            canUpdate.set(true);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean keyDown (int keycode) {
        try {
            lock.lock();

            boolean anyInputResult = onAnyInput.getAsBoolean();
            // A true callback result short-circuits, so the stage's actors never see the key.
            return anyInputResult || super.keyDown(keycode);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean keyUp (int keycode) {
        try {
            lock.lock();

            boolean anyInputResult = onAnyInput.getAsBoolean();
            return anyInputResult || super.keyUp(keycode);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean keyTyped (char character) {
        try {
            lock.lock();

            boolean anyInputResult = onAnyInput.getAsBoolean();
            return anyInputResult || super.keyTyped(character);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        try {
            lock.lock();

            // Stage.touchDown converts screen to stage coordinates itself, so these calls first
            // rescale the raw position from window size into viewport size.
            boolean handled = onAnyInput.getAsBoolean() || super.touchDown(
                    screenToStageX(screenX), screenToStageY(screenY), pointer, button);
            // A touch outside the canvas is reported as handled even when nothing took it.
            return handled || !hitCanvas(screenX, screenY);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        try {
            lock.lock();

            boolean handled = onAnyInput.getAsBoolean() || super.touchUp(
                    screenToStageX(screenX), screenToStageY(screenY), pointer, button);
            return handled || !hitCanvas(screenX, screenY);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean touchDragged (int screenX, int screenY, int pointer) {
        try {
            lock.lock();
            // Drags skip both the any-input callback and the canvas check.
            return super.touchDragged(
                    screenToStageX(screenX), screenToStageY(screenY), pointer);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean mouseMoved (int screenX, int screenY) {
        try {
            lock.lock();

            int diffX = screenX - anyInputMouseLastPos.x;
            int diffY = screenY - anyInputMouseLastPos.y;
            anyInputMouseLastPos.set(screenX, screenY);
            // Every event adds at least 1, so tiny moves still build up: moves of (10,10) then
            // (5,0) add 200 and 25, reaching 225, still below 256. The first event is measured
            // from (0,0).
            anyInputMouseMoveAccum += Math.max(1, diffX * diffX + diffY * diffY);
            if(anyInputMouseMoveAccum > ANY_INPUT_MOUSE_TOLERANCE_SQ) {
                // The callback's result is ignored here; moves always reach the actors.
                onAnyInput.getAsBoolean();
                anyInputMouseMoveAccum = 0;
            }

            return super.mouseMoved(
                    screenToStageX(screenX), screenToStageY(screenY));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean scrolled (float amountX, float amountY) {
        try {
            lock.lock();

            boolean anyInputResult = onAnyInput.getAsBoolean();
            return anyInputResult || super.scrolled(amountX, amountY);
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected boolean isInsideViewport (int screenX, int screenY) {
        Viewport viewport = getViewport();
        int x0 = viewport.getScreenX();
        int x1 = x0 + viewport.getScreenWidth();
        int y0 = viewport.getScreenY();
        int y1 = y0 + viewport.getScreenHeight();
        screenY = viewport.getScreenHeight() - screenY;
        return screenX >= x0 && screenX < x1 && screenY >= y0 && screenY < y1;
    }

    public int screenToStageX (int screenX) {
        int screenWidth = Gdx.graphics.getWidth();
        // A zero or negative window width maps to 0 instead of dividing by zero.
        if (screenWidth <= 0) return 0;
        Viewport viewport = getViewport();
        // Scales proportionally with integer truncation: window width 800, viewport width 400 and
        // screenX 200 give 200*400/800 = 100, plus the viewport's left edge.
        int viewportX = screenX * viewport.getScreenWidth() / screenWidth;
        return viewportX + viewport.getScreenX();
    }

    public int screenToStageY (int screenY) {
        int screenHeight = Gdx.graphics.getHeight();
        if (screenHeight <= 0) return 0;
        Viewport viewport = getViewport();
        // Flips to bottom-up y, scales, then flips back within the viewport height: window and
        // viewport height 600, viewport y 0 and screenY 100 give 500, then 500, then 600 - 500 =
        // 100.
        screenY = screenHeight - screenY;
        int viewportY = screenY * viewport.getScreenHeight() / screenHeight;
        return viewport.getScreenHeight() - (viewportY + viewport.getScreenY());
    }

    private boolean hitCanvas(int screenX, int screenY) {
        // The point goes from screen to stage to canvas-local coordinates before the hit test,
        // which counts only touchable actors.
        screenToStageCoordinates(tmpVec2.set(screenX, screenY));
        canvas.stageToLocalCoordinates(tmpVec2);
        Actor hit = canvas.hit(tmpVec2.x, tmpVec2.y, true);
        return hit != null;
    }

    public void setOnAnyInput(BooleanSupplier callback) {
        this.onAnyInput = callback;
    }
}
