/*
 * Runs a runnable, supplier or consumer while the read lock or the write lock is held, and unlocks
 * in a finally block, so the lock is released even when the code throws. Each lock is taken before
 * its try, so a lock() that fails never reaches the unlock.
 */
package com.badlogic.gdx.concurrent;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;

/**
 * A reentrant read-write lock with methods running code while the read or the write lock is held.
 */
public class ReentrantReadWriteLock extends java.util.concurrent.locks.ReentrantReadWriteLock {

    public void read(Runnable runnable) {
        readLock().lock();
        try {
            runnable.run();
        } finally {
            readLock().unlock();
        }
    }

    public <R> R read(Supplier<R> supplier) {
        readLock().lock();
        try {
            return supplier.get();
        } finally {
            readLock().unlock();
        }
    }

    public <T> void read(T context, Consumer<T> consumer) {
        readLock().lock();
        try {
            consumer.accept(context);
        } finally {
            readLock().unlock();
        }
    }

    /**
     * Calling write from inside read on the same thread blocks forever, because the JDK lock does
     * not upgrade a held read lock to a write lock.
     */
    public void write(Runnable runnable) {
        writeLock().lock();
        try {
            runnable.run();
        } finally {
            writeLock().unlock();
        }
    }

    /**
     * The supplier's result is returned only after the write lock has been released.
     */
    public <R> R write(Supplier<R> supplier) {
        writeLock().lock();
        try {
            return supplier.get();
        } finally {
            writeLock().unlock();
        }
    }
}
