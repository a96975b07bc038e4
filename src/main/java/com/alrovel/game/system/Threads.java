/*
 * Static threading facade that forwards sleep and renaming to the Impl installed by
 * SystemImpl.init, so calling those earlier throws NullPointerException; only currentThreadId
 * works without it.
 */
package com.alrovel.game.system;

public class Threads {
    static Impl impl;

    public static void sleep(long timeMS, int timeNS) throws InterruptedException {
        impl.sleep(timeMS, timeNS);
    }

    public static void currentThreadName(String name) {
        impl.currentThreadName(name);
    }

    public static long currentThreadId() {
        return Thread.currentThread().getId();
    }

    interface Impl {
        void sleep(long timeMS, int timeNS) throws InterruptedException;
        void currentThreadName(String name);
    }
}
