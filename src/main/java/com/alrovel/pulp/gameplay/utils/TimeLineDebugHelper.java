/*
 * Maps keyboard and mouse input onto a pannable, zoomable time axis over a TimeLine, converting
 * screen x to seconds with pixelPerSecond and a 10-pixel left margin. Left clicks move the
 * simulation to the cursor time, holding space turns mouse drags into panning, and update keeps
 * the view following the simulation. scrolled changes the scale, then rederives the span, view
 * start and cursor from it.
 */
package com.alrovel.pulp.gameplay.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.alrovel.pulp.gameplay.ExecutionMode;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.gameplay.objects.Entity;

public class TimeLineDebugHelper extends InputAdapter {
    public enum TimeLineDebugMode {
        Normal,
        Dragging
    }

    private TimeLine timeLine;
    public float viewTimestamp;
    public float viewVerticalPosition = 70.0f;
    public float cursorTimestamp;
    public float currentViewTimespan;
    public float pixelPerSecond = 200.0f;

    public Class currentDebugType = Entity.class;
    private TimeLineDebugMode mode = TimeLineDebugMode.Normal;

    public TimeLineDebugHelper(TimeLine timeLine) {
        this.timeLine = timeLine;
        // Visible span in seconds is screen width over the scale, e.g. 1600 pixels at 200 pixels
        // per second gives 8 seconds.
        this.currentViewTimespan = Gdx.graphics.getWidth() / pixelPerSecond;
    }

    public void update(float deltaTime) {
        // Follows only when not dragging and in normal execution: once simulation time passes the
        // right edge, the view jumps so it sits 0.05 seconds after the left edge.
        if(mode == TimeLineDebugMode.Normal
                && timeLine.getSimulationMode() == ExecutionMode.Normal
                && timeLine.getSimulationTime() > viewTimestamp + currentViewTimespan) {
            viewTimestamp = timeLine.getSimulationTime() - 0.05f;
        }
    }

    public TimeLine getTimeLine() {
        return timeLine;
    }

    @Override
    public boolean keyDown(int keycode) {
        if(keycode == Input.Keys.SPACE) {
            mode = TimeLineDebugMode.Dragging;
        }

        if(keycode == Input.Keys.P) {
            timeLine.resume();
        }

        if(keycode == Input.Keys.NUM_1) {
            currentDebugType = Entity.class;
        }

        if(keycode == Input.Keys.NUM_2) {
            currentDebugType = TacticalSimulation.class;
        }

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if(keycode == Input.Keys.SPACE) {
            mode = TimeLineDebugMode.Normal;
        }

        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        // Mouse x minus the margin, in seconds, plus the view start; e.g. x 410 at 200 pixels per
        // second gives viewTimestamp + 2.
        cursorTimestamp = viewTimestamp + (GameData.mouseX - 10)/pixelPerSecond;
        if(cursorTimestamp < 0)  {
            cursorTimestamp = 0;
        }

        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Button 0 is the left button; clicks are ignored while dragging. Later times use skipTo,
        // times at or before the current one use reverseTo.
        if(button == 0 && mode == TimeLineDebugMode.Normal) {
            if(cursorTimestamp > timeLine.getSimulationTime()) {
                timeLine.skipTo(cursorTimestamp);
            } else {
                timeLine.reverseTo(cursorTimestamp);
            }
        }

        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if(mode == TimeLineDebugMode.Dragging) {
            // Negative deltaX moves the view later; e.g. -100 pixels at 200 pixels per second adds
            // 0.5 seconds.
            viewTimestamp += 1/pixelPerSecond * -Gdx.input.getDeltaX();
            if(viewTimestamp <= 0) {
                viewTimestamp = 0;
            }

            // Capped at 70, its initial value, with no lower bound.
            viewVerticalPosition += Gdx.input.getDeltaY();
            if(viewVerticalPosition > 70.0f) {
                viewVerticalPosition = 70.0f;
            }
        }

        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amount) {
        float oldCursorOffsetInPixels = cursorTimestamp * pixelPerSecond;

        // A negative scroll lowers the scale by 10 down to a floor of 10; any other amount,
        // including 0, raises it by 10 with no cap.
        if(amount < 0) {
            pixelPerSecond -= 10.0f;
            if(pixelPerSecond < 10.0f) {
                pixelPerSecond = 10;
            }
        } else {
            pixelPerSecond += 10.0f;
        }
        currentViewTimespan = Gdx.graphics.getWidth() / pixelPerSecond;

        float newCursorOffsetInPixels = cursorTimestamp * pixelPerSecond;
        // Moves the view start by half the cursor's pixel shift in seconds; e.g. cursor 4 s, scale
        // 200 to 210: 800 - 840 = -40 pixels, about -0.19 s, so viewTimestamp grows by about
        // 0.095.
        float difference = oldCursorOffsetInPixels - newCursorOffsetInPixels;
        float differenceInSeconds = difference / pixelPerSecond;
        viewTimestamp -= differenceInSeconds / 2.0f;

        if(viewTimestamp <= 0) {
            viewTimestamp = 0;
        }

        cursorTimestamp = viewTimestamp + (GameData.mouseX - 10)/pixelPerSecond;

        return false;
    }
}
