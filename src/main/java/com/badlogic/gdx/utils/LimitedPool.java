package com.badlogic.gdx.utils;

/**
 * A pool creating at most a given number of objects. Not thread safe.
 */
public abstract class LimitedPool<T> {

    private final int max;
    private final Array<T> freeObjects;
    private int created;

    public LimitedPool(int max) {
        this.max = max;
        this.freeObjects = new Array<>(false, max);
    }

    protected abstract T newObject();

    /** A free object, a new one while fewer than max were created, or null if all are in use. */
    public T obtain() {
        if (freeObjects.size > 0) return freeObjects.pop();
        if (created >= max) return null;
        created++;
        return newObject();
    }

    /** Returns an object obtained from this pool. */
    public void free(T object) {
        freeObjects.add(object);
    }
}
