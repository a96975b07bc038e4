/*
 * Builds a GPU triangle mesh from a PLY file. load creates and binds a vertex array, then hands
 * this object to the mesh reader. As a MeshFileDataConsumer, it receives the vertex layout, then
 * the vertex and face counts, which allocate the buffers, then each vertex and face, which append
 * data. After reading, load attaches the layout, uploads both buffers and unbinds.
 * setVertexAttributes must arrive before setNumVertices because the buffer size comes from the
 * stored layout; callers bind() before render().
 */
package com.alrovel.game.graphics.meshes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL33Ext;
import com.badlogic.gdx.graphics.glutils.IndexBufferObjectExt;
import com.badlogic.gdx.graphics.glutils.VertexArrayObject;
import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.graphics.glutils.VertexBufferObjectExt;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.game.adapter.GameStatics;

import java.io.IOException;

@AutoDisposable
public class TriangleMeshObject implements MeshFileDataConsumer {

    protected VertexAttributeArray attributes;
    @AutoDispose private VertexArrayObject vao;
    @AutoDispose protected VertexBufferObjectExt vbo;
    @AutoDispose private IndexBufferObjectExt ibo;

    private static final int MAX_INDICES_PER_FACE = 5;

    public TriangleMeshObject() {
    }

    /**
     * The reader's callbacks create and bind the vertex and index buffers while this vertex array
     * is bound, and upload happens only after every vertex and face has been appended.
     */
    public TriangleMeshObject load(FileHandle filePath, float scale) {

        vao = new VertexArrayObject();
        vao.bind();
        try {
            new MeshFileReader().readPLY(filePath, scale, this);
        }
        catch (IOException e) {
            // The checked IOException is rethrown unchecked, so load declares no exception.
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, e);
        }
        vao.bindVertexLayout(attributes);

        vbo.uploadData();
        ibo.uploadData();

        // Unbinding here keeps later buffer binds elsewhere from changing this vertex array's
        // state.
        VertexArrayObject.unbind();

        return this;
    }

    public void bind() {
        vao.bind();
    }

    public void render() {
        // Draws every stored index from offset 0; the vertex array must already be bound through
        // bind().
        ibo.drawElements(ibo.getNumElements(), 0);
    }

    /**
     * Draws the same indices as render() in wireframe, then puts the polygon mode back so later
     * draws are filled.
     */
    public void renderLines() {
        // GL_FRONT_AND_BACK, GL_LINE / GL_FILL
        GL33Ext.glPolygonMode(1032, 6913);
        render();
        GL33Ext.glPolygonMode(1032, 6914);
    }

    @Override
    public void setVertexAttributes(VertexAttributeArray attributes) {
        this.attributes = new VertexAttributeArray(attributes);
    }

    @Override
    public void setNumVertices(int numVertices) {
        // Needs attributes to be set already, since the per-vertex size is read from it.
        vbo = new VertexBufferObjectExt(true, numVertices, attributes.getVertexSize());
        vbo.bind();
    }

    @Override
    public void setNumFaces(int numFaces) {
        // Capacity works out to nine indices per face, e.g. 10 faces reserve 90 slots, while
        // setFace appends three per call.
        int numTriangles = numFaces * 3;
        ibo = new IndexBufferObjectExt(true, numTriangles * 3);
        ibo.bind();
    }

    @Override
    public void setVertex(float x, float y, float z, float nx, float ny, float nz, float u, float v) {
        // The eight floats are written as position, texture coordinate, normal, not in parameter
        // order, and v is flipped, e.g. 0.25 is stored as 0.75.
        vbo.addVertices(8,
                x, y, z,
                u, 1 - v,
                nx, ny, nz
        );
    }

    @Override
    public void setFace(int v0, int v1, int v2) {
        // Indices are cast to 16 bits, so a vertex index above 65535 loses its high bits, e.g.
        // 65536 becomes 0.
        ibo.addIndices(3, (short)v0, (short)v1, (short)v2);
    }
}
