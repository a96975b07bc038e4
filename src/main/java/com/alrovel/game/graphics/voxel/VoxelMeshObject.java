/*
 * Moves one or more CPU-side meshes into one shared GPU vertex buffer, index buffer and vertex
 * array object. upload records a Chunk for each mesh with its vertex and index ranges in the
 * shared buffers, replaces a buffer only when the totals no longer fit, copies the meshes in
 * order, then binds the layout and sends the data. render(int) draws one chunk with a base vertex
 * so each mesh keeps its own index numbering, while render() draws the first chunk from the buffer
 * start. write exports the uploaded buffers as PLY, and the count getters read the end of the last
 * chunk, so they need a prior upload.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL33Ext;
import com.badlogic.gdx.graphics.glutils.IndexBufferObjectExt;
import com.badlogic.gdx.graphics.glutils.VertexArrayObject;
import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.graphics.glutils.VertexBufferObjectExt;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.alrovel.game.graphics.ColorRampAtlas;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.game.graphics.meshes.MeshFileWriter;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

@AutoDisposable
class VoxelMeshObject {
    private VertexAttributeArray attributes;
    private @AutoDispose VertexArrayObject vao = new VertexArrayObject();
    private @AutoDispose
    VertexBufferObjectExt vbo;
    private @AutoDispose IndexBufferObjectExt ibo;
    /**
     * The chunks are kept in upload order, and each starts where the previous one ends.
     */
    private final Array<Chunk> chunks;

    VoxelMeshObject(VertexAttributeArray attributes) {
        this.attributes = attributes;
        this.chunks = new Array<>();
    }

    void clear() {
        chunks.clear();
        if (vbo != null)
            vbo.getBuffer().clear().flip();
        if (ibo != null)
            ibo.getBuffer().clear().flip();
    }

    void upload(VoxelMeshBase[] geometryData) {
        upload(geometryData, false);
    }

    void upload(VoxelMeshBase[] geometryData, boolean discardAfter) {
        // geometryData must hold at least one mesh, because the totals are read from the chunk at
        // index size-1.
        chunks.clear();
        ArrayUtils.forEach(geometryData, data -> {
            Chunk chunk = new Chunk();
            // vtx counts floats, so dividing by floatsPerVertex gives vertices; for example, 120
            // floats at 6 per vertex is 20 vertices.
            chunk.numVertices = data.vtx / data.floatsPerVertex;
            chunk.numIndices = data.idx;

            if (chunks.size > 0) {
                Chunk prevChunk = chunks.get(chunks.size-1);

                // Example: meshes with 20 and 30 vertices and 36 and 48 indices give the second
                // chunk firstVertex 20 and firstIndex 36, and the totals become 50 and 84.
                chunk.firstVertex = prevChunk.firstVertex + prevChunk.numVertices;
                chunk.firstIndex = prevChunk.firstIndex + prevChunk.numIndices;
            }

            chunks.add(chunk);
        });

        Chunk lastChunk = chunks.get(chunks.size-1);

        int numVertices = lastChunk.firstVertex + lastChunk.numVertices;
        int numIndices = lastChunk.firstIndex + lastChunk.numIndices;

        // A buffer that is large enough is reused; otherwise the old one is disposed and a new one
        // sized for the totals takes its place.
        if (!VertexBufferObjectExt.fitsElements(vbo, numVertices, attributes.getVertexSize())) {
            if (vbo != null)
                vbo.dispose();

            vbo = new VertexBufferObjectExt(true, numVertices, attributes.getVertexSize());
        }

        if (!IndexBufferObjectExt.fitsElements(ibo, numIndices)) {
            if (ibo != null)
                ibo.dispose();
            ibo = new IndexBufferObjectExt(true, numIndices);
        }

        // We initialize the buffers with data for non-chunked use case
        VoxelMeshBase meshData = geometryData[0];
        Chunk chunk = chunks.get(0);
        // setVertices fills the start of the buffer with the first mesh, and the loop appends the
        // others in the same order as the chunk offsets.
        vbo.setVertices(meshData.vertices, 0, chunk.numVertices * meshData.floatsPerVertex);
        ibo.setIndices(meshData.indices, 0, chunk.numIndices);

        if (discardAfter) {
            // With discardAfter, the CPU arrays are dropped once copied, so these meshes cannot be
            // uploaded again or scaled afterwards.
            meshData.vertices = null;
            meshData.indices = null;
        }

        for (int i = 1; i < geometryData.length; ++i) {
            meshData = geometryData[i];
            chunk = chunks.get(i);

            vbo.addVertices(chunk.numVertices * meshData.floatsPerVertex, meshData.vertices);
            ibo.addIndices(chunk.numIndices, meshData.indices);

            if (discardAfter) {
                meshData.vertices = null;
                meshData.indices = null;
            }
        }

        // The VAO is bound first so the vertex layout and the index buffer binding are recorded in
        // it, and it is unbound afterwards so later buffer binds leave it unchanged.
        vao.bind();
        vbo.bind();
        vao.bindVertexLayout(attributes);
        vbo.uploadData();
        ibo.bind();
        ibo.uploadData();
        VertexArrayObject.unbind();
    }

    boolean canRender() {
        // Only the first chunk is checked, which is the one render() and write use.
        return (chunks.size > 0 && chunks.get(0).numIndices > 0);
    }

    void bind() {
        vao.bind();
    }
    void render() {
        ibo.drawElements(chunks.get(0).numIndices, 0);
    }

    void render(int chunkIndex) {
        Chunk chunk = chunks.get(chunkIndex);
        // The base vertex adds firstVertex to every index, so each chunk's indices count from its
        // own first vertex.
        ibo.drawElementsBaseVertex(chunk.numIndices, chunk.firstIndex, chunk.firstVertex);
    }

    void renderLines() {
        renderLines(0);
    }

    void renderLines(int chunk) {
        // GL_FRONT_AND_BACK, GL_LINE, then back to GL_FILL
        GL33Ext.glPolygonMode(1032, 6913);
        render(chunk);
        GL33Ext.glPolygonMode(1032, 6914);
    }

    public void write(FileHandle path) throws IOException {
        write(path, null);
    }

    public void write(FileHandle path, ColorRampAtlas colorRampAtlas) throws IOException {
        if (!canRender())
            return;

        MeshFileWriter.writePLY(path, vao, vbo, ibo, rgba -> {
            if (colorRampAtlas != null) {
                // The palette id is taken from bits 8–15 and the color index from the low byte;
                // for example, 0x0305 selects palette 3, color 5. Without an atlas the callback
                // returns -1.
                ColorRampPalette palette = colorRampAtlas.getById((rgba >> 8) & 0xff);
                return palette.defaultColor(rgba & 0xff);
            }
            return -1;
        });

    }

    VertexAttributeArray getAttributes() {
        return attributes;
    }

    int getNumVertices() {
        // The total is where the last chunk ends, which needs an upload that recorded at least one
        // chunk.
        var chunk = chunks.get(chunks.size-1);
        return chunk.firstVertex + chunk.numVertices;
    }

    FloatBuffer getVertexBufferData() {
        return vbo.getBuffer();
    }

    int getNumIndices() {
        var chunk = chunks.get(chunks.size-1);
        return chunk.firstIndex + chunk.numIndices;
    }

    ShortBuffer getIndexBufferData() {
        return ibo.getBuffer();
    }

    private static class Chunk {
        int firstVertex;
        int numVertices;
        int firstIndex;
        int numIndices;
    }
}
