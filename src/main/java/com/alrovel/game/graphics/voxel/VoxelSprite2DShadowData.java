/*
 * Holds the extrusion mode choices for voxel sprite shadows.
 */
package com.alrovel.game.graphics.voxel;

public class VoxelSprite2DShadowData {

    public enum ExtrudeMode {
        Default,
        PositiveYOnly,
        PrebuiltMesh
    }


}
