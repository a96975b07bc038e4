package com.badlogic.gdx.concurrent;

import com.badlogic.gdx.function.Supplier;

/**
 * A thread local whose value is created by the supplier on a thread's first get.
 */
public class ThreadLocalInstance<T> extends ThreadLocal<T> {

    private final Supplier<T> supplier;

    public ThreadLocalInstance(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    protected T initialValue() {
        return supplier.get();
    }
}
