/*
 * Receives a decoded mesh: attribute layout and counts first, then one call per vertex and one per
 * triangle.
 */
package com.alrovel.game.graphics.meshes;

import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;

public interface MeshFileDataConsumer {

    void setVertexAttributes(VertexAttributeArray attribs);
    void setNumVertices(int num);
    void setNumFaces(int num);
    void setVertex(float x, float y, float z, float nx, float ny, float nz, float u, float v);
    void setFace(int i0, int i1, int i2);

}
