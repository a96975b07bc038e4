package com.alrovel.game.graphics.voxel;

/**
 * Per-voxel rules that combine a stored byte with an incoming value, where 0 is the cleared state.
 */
public enum VoxelOp {
    Set(      (stored, value, param) -> stored == 0 ? value : stored           ),
    Cut(      (stored, value, param) -> stored == value ? (byte) 0 : stored ),
    /**
     * Empty voxels take value; filled ones are kept when param is 0 and overwritten otherwise.
     */
    Blend(    (stored, value, param) -> stored == 0 ? value : (param == 0 ? stored : value) ),
    ;
    @FunctionalInterface
    private interface OpFn { byte op(byte stored, byte value, byte param); }

    private OpFn fn;
    VoxelOp(OpFn fn) {
        this.fn = fn;
    }

    // Applies this op to a potentially existing voxel value
    public byte apply(byte stored, byte value, byte param) { return fn.op(stored, value, param); }
}
