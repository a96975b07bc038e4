package com.badlogic.gdx.utils;

import org.lwjgl.system.MemoryUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Direct memory helpers. Buffers are released by the garbage collector.
 */
public class Memory {

    /** A direct buffer of the given size in native byte order, whose address is a multiple of alignment. */
    public static ByteBuffer allocateDirectAligned(int size, long alignment) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(size + (int) alignment - 1);
        int offset = (int) ((alignment - MemoryUtil.memAddress(buffer) % alignment) % alignment);
        buffer.position(offset).limit(offset + size);
        return buffer.slice().order(ByteOrder.nativeOrder());
    }

    /** The address of the buffer's first byte, regardless of its position. */
    public static long getAddress(ByteBuffer buffer) {
        return MemoryUtil.memAddress0(buffer);
    }

    /** Sets length bytes, starting at offset from the buffer's first byte. */
    public static void memsetDirect(ByteBuffer buffer, byte value, int offset, int length) {
        memsetDirect(getAddress(buffer), value, offset, length);
    }

    /** Sets length bytes, starting at address + offset. */
    public static void memsetDirect(long address, byte value, int offset, int length) {
        MemoryUtil.memSet(address + offset, value, length);
    }
}
