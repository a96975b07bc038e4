/*
 * Provides one or more meshes for export: a shared attribute layout, per-mesh counts, vertex and
 * index buffers, and a remapping for packed vertex colors.
 */
package com.alrovel.game.graphics.meshes;

import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.math.Matrix4;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public interface MeshFileDataSupplier {

    VertexAttributeArray getAttributes();

    int getNumMeshes();
    int getNumVertices(int mesh);
    int getNumIndices(int mesh);

    FloatBuffer getVertices(int mesh, Matrix4 trafo);
    ShortBuffer getIndices(int mesh);

    int getMappedColor(int rgba);

}
