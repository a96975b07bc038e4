/*
 * Reads and writes typed values in a volume's lines, skipping the first long, which holds the
 * flags. Index 0 therefore maps to byte 8.
 */
package com.alrovel.game.graphics.voxel.memory;

import com.badlogic.gdx.math.IntVector3;

import java.nio.ByteBuffer;

public class VoxelCacheVolume extends VoxelCacheLines {

	VoxelCacheVolume(ByteBuffer buffer) {
		super(buffer);
	}

	public VoxelCacheVolume(VoxelCacheVolume other) {
		super(other);
	}
	
	/**
	 * Each sub index represents 16 bits of data after the given long
	 */
	public short readShortValue(int longIndex, int subIndex) {
		// For example, longIndex 2 with subIndex 3 gives 24 + 6 = 30. A subIndex above 3 runs on
		// into the following longs.
		int offset = ((longIndex + 1) << 3) + (subIndex << 1);
		return getShort(offset);
	}
	
	public void writeShortValue(int longIndex, int subIndex, short value) {
		int offset = ((longIndex + 1) << 3) + (subIndex << 1);
		putShort(offset, value);
	}
	
	public long readLongValue(int longIndex) {
		return getLong((longIndex + 1) << 3);
	}
	
	public void writeLongValue(int longIndex, long value) {
		putLong((longIndex + 1) << 3, value);
	}

	public void readShortVector(IntVector3 out, int longIndex, int subIndex) {
		// Shorts are sign extended when stored into the int fields.
		out.x = readShortValue(longIndex, subIndex);
		out.y = readShortValue(longIndex, subIndex+1);
		out.z = readShortValue(longIndex, subIndex+2);
	}

	public void writeShortVector(IntVector3 value, int longIndex, int subIndex) {
		// The casts keep only the low 16 bits of each component.
		writeShortValue(longIndex, subIndex, (short)value.x);
		writeShortValue(longIndex, subIndex+1, (short)value.y);
		writeShortValue(longIndex, subIndex+2, (short)value.z);
	}

}
