package com.badlogic.gdx.profiler;

/**
 * A running profiler sample, ended when closed, so it can be used with try-with-resources.
 */
public interface Sample extends AutoCloseable {

    void end();

    @Override
    default void close() {
        end();
    }
}
