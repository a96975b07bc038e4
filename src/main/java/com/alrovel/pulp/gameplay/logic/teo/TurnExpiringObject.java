/*
 * Base for objects that last a set number of turns. An age counter, moved by increaseTurn and
 * decreaseTurn, is compared with the fixed duration, and expiry can also be forced with
 * setExpired. Subclasses supply activate, deactivate and cancel.
 */
package com.alrovel.pulp.gameplay.logic.teo;

import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.logic.Turn;

public abstract class TurnExpiringObject implements CommandActor {

    /**
     * Age in turns, starting at 0. Neither method bounds it, so it can go below zero or past
     * duration.
     */
    protected int time;
    protected int duration;
    protected boolean markedAsExpired;
    protected Turn turn;

    public TurnExpiringObject(int duration, Turn turn) {
        this.duration = duration;
        this.turn = turn;
    }

    public void increaseTurn() {
        time++;
    }

    public void decreaseTurn() {
        time--;
    }

    public boolean isExpired() {
        return (time >= duration) || markedAsExpired;
    }

    public int getDurationLeft() {
        return duration - time;
    }

    public void setExpired(boolean expired) {
        markedAsExpired = expired;
    }

    /**
     * Ratio of elapsed time to duration, 1 = finished, 0 = not started yet.
     */
    public float getProgress() {
        // With duration 0 the float division gives NaN at age 0 and infinity afterwards instead of
        // throwing. The ratio exceeds 1 once age passes duration.
        return (float)time/(float)duration;
    }

    public int getAge() {
        return time;
    }

    public Turn getTurn() {
        return turn;
    }

    public void setTurn(Turn turn) {
        this.turn = turn;
    }

    public abstract void activate();
    public abstract void deactivate();
    public abstract void cancel();

}
