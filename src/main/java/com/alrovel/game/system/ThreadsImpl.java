/*
 * Backs the Threads facade with the standard Thread calls; sleep takes milliseconds plus extra
 * nanoseconds.
 */
package com.alrovel.game.system;

public class ThreadsImpl implements Threads.Impl {
    @Override
    public void sleep(long timeMS, int timeNS) throws InterruptedException {
        Thread.sleep(timeMS, timeNS);
    }

    @Override
    public void currentThreadName(String name) {
        Thread.currentThread().setName(name);
    }
}
