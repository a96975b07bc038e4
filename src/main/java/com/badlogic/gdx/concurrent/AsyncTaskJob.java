package com.badlogic.gdx.concurrent;

import java.util.concurrent.Callable;

/** An asynchronous task whose work is performed in {@code call}. */
public interface AsyncTaskJob<V> extends Callable<V> {
    /**
     * Performed whenever the task was completed successfully.
     */
    void completed();
}
