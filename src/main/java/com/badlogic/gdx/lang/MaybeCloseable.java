package com.badlogic.gdx.lang;

import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Wraps a resource which may be null, for use in try-with-resources: closing closes the resource, if
 * there is one.
 */
public class MaybeCloseable implements AutoCloseable {

    private final AutoCloseable closeable;

    public MaybeCloseable(AutoCloseable closeable) {
        this.closeable = closeable;
    }

    @Override
    public void close() {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new GdxRuntimeException(e);
        }
    }
}
