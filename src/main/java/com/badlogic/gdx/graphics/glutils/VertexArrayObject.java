package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;

/**
 * Wraps a GL vertex array object. The layout recorded by {@link #bindVertexLayout} reads from the
 * array buffer bound at that time, and the element buffer bound while this VAO is bound becomes
 * part of its state.
 */
public class VertexArrayObject implements Disposable {

    private final int[] handle = new int[1];
    private VertexAttributeArray attributes;

    public VertexArrayObject() {
        Gdx.gl30.glGenVertexArrays(1, handle, 0);
    }

    public void bind() {
        Gdx.gl30.glBindVertexArray(handle[0]);
    }

    public static void unbind() {
        Gdx.gl30.glBindVertexArray(0);
    }

    /**
     * Enables and points every attribute at the currently bound array buffer. This VAO must be
     * bound.
     */
    public void bindVertexLayout(VertexAttributeArray attributes) {
        this.attributes = attributes;
        int stride = attributes.getVertexSize();
        for (VertexAttributeArray.Attribute attribute : attributes.attributes) {
            int location = attribute.alias.location;
            Gdx.gl30.glEnableVertexAttribArray(location);
            if (attribute.integer) {
                Gdx.gl30.glVertexAttribIPointer(location, attribute.numComponents, attribute.type, stride, attribute.getOffset());
            } else {
                Gdx.gl30.glVertexAttribPointer(location, attribute.numComponents, attribute.type, attribute.normalized, stride, attribute.getOffset());
            }
        }
    }

    public VertexAttributeArray getAttributes() {
        return attributes;
    }

    @Override
    public void dispose() {
        Gdx.gl30.glDeleteVertexArrays(1, handle, 0);
        handle[0] = 0;
    }
}
