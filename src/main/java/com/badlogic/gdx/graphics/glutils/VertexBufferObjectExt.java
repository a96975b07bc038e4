package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import java.nio.FloatBuffer;

/**
 * Vertex buffer with a CPU-side copy of fixed capacity. The copy holds the vertices from 0 to its
 * limit; {@link #uploadData} sends exactly that range to the GL buffer.
 */
public class VertexBufferObjectExt implements Disposable {

    private final FloatBuffer buffer;
    private final int vertexSize;
    private final int usage;
    private int handle;

    /**
     * @param vertexSize size of one vertex in bytes
     */
    public VertexBufferObjectExt(boolean isStatic, int numVertices, int vertexSize) {
        this.vertexSize = vertexSize;
        this.usage = isStatic ? GL20.GL_STATIC_DRAW : GL20.GL_DYNAMIC_DRAW;
        buffer = BufferUtils.newFloatBuffer(numVertices * vertexSize / 4);
        buffer.flip();
        handle = Gdx.gl20.glGenBuffer();
    }

    /**
     * True if the buffer exists, has the same vertex size and can hold that many vertices.
     */
    public static boolean fitsElements(VertexBufferObjectExt vbo, int numVertices, int vertexSize) {
        return vbo != null && vbo.vertexSize == vertexSize && numVertices * vertexSize / 4 <= vbo.buffer.capacity();
    }

    public FloatBuffer getBuffer() {
        return buffer;
    }

    /**
     * Number of vertices held by the CPU-side copy.
     */
    public int getNumElements() {
        return buffer.limit() * 4 / vertexSize;
    }

    /**
     * Replaces the contents with count floats from vertices, starting at offset.
     */
    public void setVertices(float[] vertices, int offset, int count) {
        buffer.clear();
        buffer.put(vertices, offset, count);
        buffer.flip();
    }

    /**
     * Appends the first count floats of vertices.
     */
    public void addVertices(int count, float... vertices) {
        int end = buffer.limit();
        buffer.limit(buffer.capacity());
        buffer.position(end);
        buffer.put(vertices, 0, count);
        buffer.flip();
    }

    public void bind() {
        Gdx.gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, handle);
    }

    public void uploadData() {
        bind();
        Gdx.gl20.glBufferData(GL20.GL_ARRAY_BUFFER, buffer.limit() * 4, buffer, usage);
    }

    @Override
    public void dispose() {
        Gdx.gl20.glDeleteBuffer(handle);
        handle = 0;
    }
}
