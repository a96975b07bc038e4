/*
 * Adds a lifecycle to an option: AIJob resets, resumes and acts it, and reads done and
 * finishedForTurn to decide the next step.
 */
package com.alrovel.pulp.gameplay.ai;

public abstract class AIAction<T> extends AIOption<T> {

    protected boolean done;
    protected boolean finishedForTurn;

    public abstract void reset();
    public abstract void resume();
    public abstract void act(float delta);

    public boolean isFinishedForTurn() {
        return finishedForTurn;
    }

    public boolean isDone() {
        return done;
    }
}
