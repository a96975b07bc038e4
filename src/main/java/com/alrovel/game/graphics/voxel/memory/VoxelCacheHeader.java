package com.alrovel.game.graphics.voxel.memory;

import java.nio.ByteBuffer;

/**
 * Header for cache lines.
 * <p>
 * The first long of the line holds the flags. The following longs hold either
 * header values or one 64 bit voxel mask per line; for byte data the voxel bytes
 * are stored in the cache lines following the header.
 * </p>
 */
public class VoxelCacheHeader extends VoxelCacheLines {

	VoxelCacheHeader(ByteBuffer buffer) {
		super(buffer, 1, 1);
	}
	
	VoxelCacheHeader(ByteBuffer buffer, long lineOffset) {
		super(buffer, lineOffset, 1);
	}

	public VoxelCacheHeader(VoxelCacheHeader other) {
		super(other);
	}

	/**
	 * Read header information given an index of 0-6
	 */
	long readHeaderValue(int index) {
		// Index 0 maps to byte 8, just past the flags long. Index 6 maps to byte 56, the last long
		// of the 64-byte line.
		return getLong((index + 1) << 3);
	}

	void writeHeaderValue(int index, long value) {
		putLong((index + 1) << 3, value);
	}

	/**
	 * Get the byte value of a voxel (0 to 63) within a line
	 */
	public byte readVoxelByte(int line, int voxel) {
		// Masks for lines 0-6 live in the header line. The byte for voxel v of line n is at
		// (n+1)*64+v, so line 0, voxel 5 is byte 69.
		long mask = getLong((line + 1) << 3);
		long bit = (mask >>> voxel) & 1;
		// A clear bit means empty, and the stored byte is not read. It may still hold an old
		// value.
		if (bit == 0)
			return 0;		// Empty

		int offset = ((line + 1) << 6) | voxel;
		return getByte(offset);
	}

	public byte readVoxelBit(int line, int voxel) {
		long mask = getLong((line + 1) << 3);
		return (byte)((mask >>> voxel) & 1);
	}

	public long readVoxelBits(int line) {
		return getLong((line + 1) << 3);
	}

	/**
	 * Sets a particular voxel within a line; the byte is only stored if it is non-zero
	 */
	public void writeVoxelByte(int line, int voxel, byte value) {
		long mask = getLong((line + 1) << 3);
		long bit = (value != 0 ? 1L : 0L) << voxel;
		long bitMask = ~(1L << voxel);
		mask = (mask & bitMask) | bit;
		putLong((line + 1) << 3, mask);

		// only set non-empty bytes
		if (bit != 0) {
			int offset = ((line + 1) << 6) | voxel;
			putByte(offset, value);
		}
	}

	public void writeVoxelBit(int line, int voxel, byte value) {
		long mask = getLong((line + 1) << 3);
		long bit = (value != 0 ? 1L : 0L) << voxel;
		long bitMask = ~(1L << voxel);
		mask = (mask & bitMask) | bit;
		putLong((line + 1) << 3, mask);
	}

	/**
	 * Gets the 64 bit mask representing the voxels within the bit or byte
	 * data lines
	 */
	public long fetchLine(int line) {
		return getLong((line + 1) << 3);
	}

	/**
	 * The line is empty; no voxels are set
	 */
	public boolean isEmpty(int line) {
		long mask = getLong((line + 1) << 3);
		return mask == 0;
	}

	/**
	 * The line is full; all voxels are set
	 */
	public boolean isFull(int line) {
		long mask = getLong((line + 1) << 3);
		// All 64 bits set, i.e. -1L.
		return mask == 0xFFFFFFFFFFFFFFFFL;
	}
}
