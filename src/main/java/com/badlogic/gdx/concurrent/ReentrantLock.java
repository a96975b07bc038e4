package com.badlogic.gdx.concurrent;

import com.badlogic.gdx.function.Consumer;

/**
 * A reentrant lock with methods running code while it is held.
 */
public class ReentrantLock extends java.util.concurrent.locks.ReentrantLock {

    public void lock(Runnable runnable) {
        lock();
        try {
            runnable.run();
        } finally {
            unlock();
        }
    }

    public <T> void lock(T context, Consumer<T> consumer) {
        lock();
        try {
            consumer.accept(context);
        } finally {
            unlock();
        }
    }
}
