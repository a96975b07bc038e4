package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.math.IntVector3;

public enum VoxelBVHAxis {
    X(IntVector3.X),
    Y(IntVector3.Y),
    Z(IntVector3.Z);

    public final IntVector3 axis;

    VoxelBVHAxis(IntVector3 axis) {
        this.axis = axis;
    }

    /**
     * Computes the distance between the given point
     * and the plane defined by this axis.
     */
    public int distance(int x, int y, int z, int d) {
        int xd = (x - d) * axis.x;
        int yd = (y - d) * axis.y;
        int zd = (z - d) * axis.z;
        return xd + yd + zd;
    }

    /**
     * Computes the distance between the given point
     * and the plane defined by this axis.
     */
    public float distance(float x, float y, float z, int d) {
        float xd = (x - d) * axis.x;
        float yd = (y - d) * axis.y;
        float zd = (z - d) * axis.z;
        return xd + yd + zd;
    }

    /**
     * Any ordinal other than 0 or 1, including negatives, maps to Z.
     */
    public static VoxelBVHAxis fromOrdinal(int ordinal) {
        if (ordinal == 0) return VoxelBVHAxis.X;
        if (ordinal == 1) return VoxelBVHAxis.Y;
        return VoxelBVHAxis.Z;
    }

    /**
     * The first non-zero component wins, checked in the order x, y, z.
     */
    public static VoxelBVHAxis fromAxis(IntVector3 axis) {
        if (axis.x != 0) return VoxelBVHAxis.X;
        if (axis.y != 0) return VoxelBVHAxis.Y;
        return VoxelBVHAxis.Z;
    }
}
