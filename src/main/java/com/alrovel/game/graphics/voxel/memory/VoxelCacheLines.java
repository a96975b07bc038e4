/*
 * Gives windowed access to a shared direct ByteBuffer, one 64 byte cache line at a time. seek sets
 * a window from start to limit, and every get and put adds start to its offset, so callers address
 * bytes relative to the window's first line. The copy constructor shares the buffer and copies the
 * current window.
 */
package com.alrovel.game.graphics.voxel.memory;

import com.badlogic.gdx.utils.Memory;

import java.nio.ByteBuffer;

/**
 * Represents a list of memory cache lines as a linear buffer
 */
abstract class VoxelCacheLines {

	private final ByteBuffer buffer;
	private final long address;				/// Address of this buffer as a native pointer
	private int start;
	private int limit;

	static final int cacheLineSize = 64;

	VoxelCacheLines(ByteBuffer buffer)
	{
		this.buffer = buffer;
		this.address = Memory.getAddress(this.buffer);
	}

	VoxelCacheLines(ByteBuffer buffer, long lineOffset, int numLines)
	{
		this(buffer);
		seek(lineOffset, numLines);
	}

	VoxelCacheLines(VoxelCacheLines other)
	{
		this.buffer = other.buffer;
		this.address = other.address;
		this.start = other.start;
		this.limit = other.limit;
	}

	void seek(long lineOffset, int numLines)
	{
		// For example, lineOffset 3 with numLines 8 gives start 192 and limit 704.
		start = (int)(lineOffset * cacheLineSize);
		limit = (int)((lineOffset + numLines) * cacheLineSize);
	}
	
	public void seek(long lineOffset)
	{
		// Moves the window to a new line while keeping its current size.
		seek(lineOffset, getNumLines());
	}
	
	public long getLineOffset()
	{
		return start / cacheLineSize;
	}
	
	public int getNumLines()
	{
		return (limit - start) / cacheLineSize;
	}

	void memset(byte value)
	{
		// Uses the native address rather than the buffer, and clears exactly limit minus start
		// bytes starting at start.
		Memory.memsetDirect(address, value, start, limit - start);
	}
	
	byte getByte(int offset)
	{
		offset += start;
		return buffer.get(offset);		
	}

	void putByte(int offset, byte value)
	{
		offset += start;
		buffer.put(offset, value);		
	}

	short getShort(int offset)
	{
		offset += start;
		return buffer.getShort(offset);		
	}

	void putShort(int offset, short value)
	{
		offset += start;
		buffer.putShort(offset, value);		
	}

	long getLong(int offset)
	{
		offset += start;
		return buffer.getLong(offset);		
	}

	void putLong(int offset, long value)
	{
		offset += start;
		buffer.putLong(offset, value);		
	}
	
}
