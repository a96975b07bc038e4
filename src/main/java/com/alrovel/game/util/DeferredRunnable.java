/*
 * Runs an action a set number of times: schedule stores the count and an optional default action,
 * and each execute decrements the count and runs the action while it stays at zero or above.
 */
package com.alrovel.game.util;

public class DeferredRunnable {

    protected int count = 0;
    protected Runnable action;

    public DeferredRunnable schedule() {
        return schedule(1, null);
    }

    public DeferredRunnable schedule(int count) {
        return schedule(count, null);
    }

    public DeferredRunnable schedule(Runnable action) {
        return schedule(1, action);
    }

    public DeferredRunnable schedule(int count, Runnable action) {
        this.count = count;
        this.action = action;
        return this;
    }

    public void execute() {
        execute(action);
    }

    public void execute(Runnable action) {
        // For count 2, the first two calls run the action and later ones don't; clamping at -1
        // stops repeated calls from underflowing.
        count = Math.max(count - 1, -1);
        if (count >= 0) {
            action.run();
        }
    }
}
