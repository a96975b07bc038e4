/*
 * Holds a 16-bit shadow id whose parity decides how it may change: create() starts unique ids at
 * 1, share() turns an odd id into the even id just above it, share(first) copies an even id, and
 * next() steps an odd id forward by two.
 */
package com.alrovel.game.graphics.voxel;

public class VoxelShadowId {

    short id;

    public static final VoxelShadowId NONE = new VoxelShadowId((short)0);

    private VoxelShadowId(short id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Advances this object's own id as well as returning a new instance with the new value; for
     * example, 32767 wraps to (32767+2)%32768 = 1, which stays odd.
     */
    public VoxelShadowId next() {
        if (isShared(id)) {
            throw new IllegalStateException();
        }

        id = (short)((id+2) % 32768);
        return new VoxelShadowId(id);
    }

    void share() {
        if(isShared(id)) {
            throw new IllegalStateException();
        }
        ++id;
    }

    void share(VoxelShadowId first) {
        if (!isShared(first.id)) {
            throw new IllegalStateException();
        }
        this.id = first.id;
    }

    public static VoxelShadowId create() {
        return new VoxelShadowId((short)1);
    }

    public static VoxelShadowId create(int id) {
        if (!isShared(id)) {
            throw new IllegalStateException();
        }
        return new VoxelShadowId((short)id);
    }

    // shared ids are even, unique ids are odd
    static boolean isShared(int id) {
        return id%2 == 0;
    }

}
