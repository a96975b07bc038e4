/*
 * Writes triangle meshes as ASCII PLY with float positions and optional byte RGB colors. The
 * supplier overload merges all of a supplier's meshes into one vertex list, applying each mesh's
 * transform and shifting its indices by the vertices written before it. The buffer overload writes
 * a single mesh straight from GL buffer objects with a caller-supplied color mapping. Both write
 * the header, then one line per vertex, then one "3 a b c" line per triangle.
 */
package com.alrovel.game.graphics.meshes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.IndexBufferObjectExt;
import com.badlogic.gdx.graphics.glutils.VertexArrayObject;
import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.graphics.glutils.VertexBufferObjectExt;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.NumberUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MeshFileWriter {

    /**
     * Flushes but does not close the writer, so the caller keeps ownership of it.
     */
    public static void writePLY(OutputStreamWriter writer,
                                MeshFileDataSupplier supplier) throws IOException
    {
        VertexAttributeArray attr = supplier.getAttributes();
        VertexAttributeArray.Attribute checkPos = attr.find(VertexAttributeArray.Alias.Position);
        // At least x, y and z components are needed.
        if (checkPos == null || checkPos.numComponents < 3) {
            throw new IOException("No or invalid position attribute found!");
        }

        VertexAttributeArray.Attribute maybeColor = attr.find(VertexAttributeArray.Alias.ColorPacked);
        if (maybeColor != null && maybeColor.numComponents < 3) {
            throw new IOException("Invalid color attribute found!");
        }

        // Attribute offsets and vertex size are in bytes; dividing by 4 turns them into float
        // indices within a vertex.
        final int posOffs = checkPos.getOffset()/4;
        final boolean hasColor = maybeColor != null;
        final int colorOffs = hasColor ? maybeColor.getOffset()/4 : 0;
        final int floatsPerVertex = attr.getVertexSize()/4;

        final int numMeshes = supplier.getNumMeshes();
        Array<Integer> vertexPerMeshInOutputIndexStartOffsets = new Array<>(numMeshes);

        int numVerticesTotal = 0;
        int numIndicesTotal = 0;

        int _currentVertexOutputOffset = 0;
        for (int m = 0; m < numMeshes; ++m) {
            final int nv = supplier.getNumVertices(m);
            final int ni = supplier.getNumIndices(m);
            numVerticesTotal += nv;
            numIndicesTotal += ni;
            // Example: meshes with 10 and 6 vertices get start offsets 0 and 10.
            vertexPerMeshInOutputIndexStartOffsets.add(_currentVertexOutputOffset);
            _currentVertexOutputOffset += nv;
        }

        // PLY header

        writer.write("ply\nformat ascii 1.0\n");
        writer.write("element vertex " + numVerticesTotal + "\n");

        writer.write("property float x\nproperty float y\nproperty float z\n");
        if (hasColor) {
            writer.write("property uchar red\nproperty uchar green\nproperty uchar blue\n");
        }

        // Indices are taken as triangle lists, so every three indices make one face.
        writer.write("element face " + (numIndicesTotal/3) + "\n");
        writer.write("property list uchar int vertex_index\n");
        writer.write("end_header\n");

        // PLY vertex data

        Matrix4 modelTrafo = new Matrix4();
        Vector3 temp = new Vector3();
        Color col = new Color();
        for (int m = 0; m < numMeshes; ++m) {
            // modelTrafo starts as identity and is handed to the supplier; whatever it holds
            // afterwards is applied to each position of that mesh.
            FloatBuffer vertices = supplier.getVertices(m, modelTrafo);
            int nv = supplier.getNumVertices(m);

            vertexPerMeshInOutputIndexStartOffsets.add(vertexPerMeshInOutputIndexStartOffsets.get(vertexPerMeshInOutputIndexStartOffsets.size-1) + nv);
            for (int off = 0, v = 0; v < nv; ++v) {
                temp.x = vertices.get(off + posOffs);
                temp.y = vertices.get(off + posOffs+1);
                temp.z = vertices.get(off + posOffs+2);
                temp.mul(modelTrafo);

                writer.write(temp.x + " " + temp.y + " " + temp.z);

                if (hasColor) {
                    // The packed float color is turned back into its int bits before remapping;
                    // the mapped value is read as RGBA8888.
                    int rgba = NumberUtils.floatToIntColor(vertices.get(off + colorOffs));

                    final int mappedRGBA = supplier.getMappedColor(rgba);
                    Color.rgba8888ToColor(col, mappedRGBA);

                    // Channels in 0..1 are scaled to 0..255 and floored, e.g. 1.0 gives 255; alpha
                    // is not written.
                    int r = MathUtils.floor(col.r * 255.0f);
                    int g = MathUtils.floor(col.g * 255.0f);
                    int b = MathUtils.floor(col.b * 255.0f);
                    writer.write(" " + r + " " + g + " " + b);
                }

                writer.write("\n");
                off += floatsPerVertex;
            }
        }

        // PLY face data

        for (int m = 0; m < numMeshes; ++m) {
            ShortBuffer indices = supplier.getIndices(m);
            final int ni = supplier.getNumIndices(m);
            // Local indices are shifted by the mesh's start offset: with offsets 0 and 10, index 2
            // of the second mesh is written as 12.
            final int startOffs = vertexPerMeshInOutputIndexStartOffsets.get(m);

            for (int idx = 0, t = 0; t < ni/3; ++t) {
                int i0 = startOffs + indices.get(idx++);
                int i1 = startOffs + indices.get(idx++);
                int i2 = startOffs + indices.get(idx++);
                writer.write("3 " + i0 + " " + i1 + " " + i2 + "\n");
            }
        }

        writer.flush();
    }


    public static void writePLY(FileHandle path,
                                VertexArrayObject vao,
                                VertexBufferObjectExt vbo,
                                IndexBufferObjectExt ibo,
                                Function<Integer, Integer> mapColor) throws IOException
    {
        // Overwrites any existing file; the finally block below closes the writer even when an
        // error is thrown.
        OutputStream stream = path.write(false, 1024);
        OutputStreamWriter writer = new OutputStreamWriter(stream);
        try {

        VertexAttributeArray attr = vao.getAttributes();
        VertexAttributeArray.Attribute checkPos = attr.find(VertexAttributeArray.Alias.Position);
        if (checkPos == null || checkPos.numComponents < 3) {
            throw new IOException("No or invalid position attribute found!");
        }

        VertexAttributeArray.Attribute maybeColor = attr.find(VertexAttributeArray.Alias.ColorPacked);
        if (maybeColor != null && maybeColor.numComponents < 3) {
            throw new IOException("Invalid color attribute found!");
        }

        final int numVertices  = vbo.getNumElements();
        final int numTriangles = ibo.getNumElements()/3;
        final boolean hasColor = maybeColor != null;
        // Position is taken to occupy the first three floats of each vertex, regardless of the
        // attribute's offset.
        final int posOffs      = 0;
        final int colorOffs    = hasColor ? maybeColor.getOffset()/4 : 0;

        // PLY header

        writer.write("ply\nformat ascii 1.0\n");
        writer.write("element vertex " + numVertices + "\n");

        writer.write("property float x\nproperty float y\nproperty float z\n");
        if (hasColor) {
            writer.write("property uchar red\nproperty uchar green\nproperty uchar blue\n");
        }

        writer.write("element face " + numTriangles + "\n");
        writer.write("property list uchar int vertex_index\n");
        writer.write("end_header\n");

        // PLY vertex data

        FloatBuffer vertices = vbo.getBuffer();
        // The stride is derived from the buffer, e.g. a limit of 600 floats over 100 vertices
        // gives 6; an empty vertex buffer makes this integer division throw ArithmeticException.
        final int floatsPerVertex = vertices.limit()/numVertices;

        int off = 0;
        Color col = new Color();
        for (int v = 0; v < numVertices; ++v) {
            float x = vertices.get(off + posOffs);
            float y = vertices.get(off + posOffs+1);
            float z = vertices.get(off + posOffs+2);

            writer.write(x + " " + y + " " + z);
            if (hasColor) {
                int rgba = NumberUtils.floatToIntColor(vertices.get(off + colorOffs));
                // Unlike the supplier overload, positions are written untransformed and colors go
                // through mapColor.
                Color.rgba8888ToColor(col, mapColor.apply(rgba));
                int r = MathUtils.floor(col.r * 255.0f);
                int g = MathUtils.floor(col.g * 255.0f);
                int b = MathUtils.floor(col.b * 255.0f);
                writer.write(" " + r + " " + g + " " + b);
            }

            writer.write("\n");
            off += floatsPerVertex;
        }

        // PLY face data

        ShortBuffer indices = ibo.getBuffer();

        // Indices are written as stored, with no offset.
        for (int idx = 0, t = 0; t < numTriangles; ++t) {
            int i0 = indices.get(idx++);
            int i1 = indices.get(idx++);
            int i2 = indices.get(idx++);
            writer.write("3 " + i0 + " " + i1 + " " + i2 + "\n");
        }

        writer.flush();
        } finally {
            writer.close();
        }
    }

}
