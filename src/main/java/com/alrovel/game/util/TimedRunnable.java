/*
 * Times scheduled work and logs it to the PERF logger: schedule records the start time, and the
 * execute call that brings the count to zero logs whole milliseconds elapsed since then. The
 * two-argument constructor schedules and runs the action once immediately.
 */
package com.alrovel.game.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimedRunnable extends DeferredRunnable {

    private long time;
    private String name;
    private static Logger log = LoggerFactory.getLogger("PERF");

    public TimedRunnable(String message) {
        this.name = message;
    }

    public TimedRunnable(String message, Runnable action) {
        this.name = message;
        schedule().execute(action);
    }

    @Override
    public DeferredRunnable schedule(int count, Runnable action) {
        time = System.nanoTime();
        super.schedule(count, action);
        return this;
    }

    @Override
    public void execute(Runnable action) {
        super.execute(action);
        if (count == 0) {
            long time = System.nanoTime() - this.time;
            // Integer division truncates: 2.5 ms becomes 2 and is logged, 0.9 ms becomes 0 and is
            // skipped.
            long ms = time / 1000000L;
            if (ms > 0)
                log.info("{} - action executed in {} ms", name, ms);
        }
    }

}
