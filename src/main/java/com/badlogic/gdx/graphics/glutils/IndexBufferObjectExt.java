package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL33Ext;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import java.nio.ShortBuffer;

/**
 * Element buffer of 16-bit indices drawn as triangles, with a CPU-side copy of fixed capacity.
 * The copy holds the indices from 0 to its limit; {@link #uploadData} sends exactly that range.
 */
public class IndexBufferObjectExt implements Disposable {

    private final ShortBuffer buffer;
    private final int usage;
    private int handle;

    public IndexBufferObjectExt(boolean isStatic, int maxIndices) {
        this.usage = isStatic ? GL20.GL_STATIC_DRAW : GL20.GL_DYNAMIC_DRAW;
        buffer = BufferUtils.newShortBuffer(maxIndices);
        buffer.flip();
        handle = Gdx.gl20.glGenBuffer();
    }

    /**
     * True if the buffer exists and can hold that many indices.
     */
    public static boolean fitsElements(IndexBufferObjectExt ibo, int numIndices) {
        return ibo != null && numIndices <= ibo.buffer.capacity();
    }

    public ShortBuffer getBuffer() {
        return buffer;
    }

    /**
     * Number of indices held by the CPU-side copy.
     */
    public int getNumElements() {
        return buffer.limit();
    }

    /**
     * Replaces the contents with count indices from indices, starting at offset.
     */
    public void setIndices(short[] indices, int offset, int count) {
        buffer.clear();
        buffer.put(indices, offset, count);
        buffer.flip();
    }

    /**
     * Appends the first count entries of indices.
     */
    public void addIndices(int count, short... indices) {
        int end = buffer.limit();
        buffer.limit(buffer.capacity());
        buffer.position(end);
        buffer.put(indices, 0, count);
        buffer.flip();
    }

    public void bind() {
        Gdx.gl20.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, handle);
    }

    public void uploadData() {
        bind();
        Gdx.gl20.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, buffer.limit() * 2, buffer, usage);
    }

    /**
     * Draws count indices as triangles, starting at index firstIndex. The VAO holding this buffer
     * must be bound.
     */
    public void drawElements(int count, int firstIndex) {
        Gdx.gl20.glDrawElements(GL20.GL_TRIANGLES, count, GL20.GL_UNSIGNED_SHORT, firstIndex * 2);
    }

    /**
     * Like {@link #drawElements}, with baseVertex added to every index.
     */
    public void drawElementsBaseVertex(int count, int firstIndex, int baseVertex) {
        GL33Ext.glDrawElementsBaseVertex(GL20.GL_TRIANGLES, count, GL20.GL_UNSIGNED_SHORT, firstIndex * 2L, baseVertex);
    }

    @Override
    public void dispose() {
        Gdx.gl20.glDeleteBuffer(handle);
        handle = 0;
    }
}
