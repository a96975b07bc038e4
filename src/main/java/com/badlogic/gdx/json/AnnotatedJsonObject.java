package com.badlogic.gdx.json;

/**
 * Callbacks for objects read and written by {@link AnnotatedJson}.
 */
public interface AnnotatedJsonObject {

    /**
     * Called before the object's fields are written.
     */
    void onJsonWrite();

    /**
     * Called after the object's fields have been read, so nested objects are complete by then.
     */
    void onJsonRead();
}
