/*
 * Mesh variant that stores only positions plus a per-vertex shadow id for shadow rendering. It
 * discards the reader's normals and texture coordinates and replaces its layout.
 */
package com.alrovel.game.graphics.meshes;

import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.utils.NumberUtils;
import com.alrovel.game.graphics.voxel.VoxelShadowId;

public class TriangleMeshShadowObject extends TriangleMeshObject {

    public TriangleMeshShadowObject() {
        super();
    }

    @Override
    public void setVertexAttributes(VertexAttributeArray attributes) {
        // The reader's layout is ignored; every vertex is three position floats and one unsigned
        // int.
        this.attributes = new VertexAttributeArray(new VertexAttributeArray.Attribute[]{
                VertexAttributeArray.Float(VertexAttributeArray.Alias.Position, 3, false),
                VertexAttributeArray.UnsignedInt(VertexAttributeArray.Alias.Generic, 1)
        });
    }

    @Override
    public void setVertex(float x, float y, float z, float nx, float ny, float nz, float u, float v) {
        // Four floats per vertex; the NONE shadow id is converted to a float so it travels in the
        // same float stream as the position.
        this.vbo.addVertices(4,
                x, y, z, NumberUtils.intToFloatColor(VoxelShadowId.NONE.getId())
        );
    }
}
