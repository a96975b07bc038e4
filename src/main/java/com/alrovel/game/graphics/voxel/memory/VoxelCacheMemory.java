package com.alrovel.game.graphics.voxel.memory;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Memory;
import com.alrovel.game.adapter.GameStatics;

import java.nio.ByteBuffer;

/**
 * A buffer of memory for the voxel cache that can be managed for GC and re-allocated efficiently
 * Free memory is kept as a linked list of line segments between a head and a tail sentinel
 */
public class VoxelCacheMemory implements Disposable {

	/**
	 * Each free segment's first line holds the EmptyLines flag and three header values: 0 = free
	 * line count, 1 = previous segment line, 2 = next segment line. Head and tail sentinels have a
	 * free count of 0, which ends every scan.
	 */
	private final ByteBuffer memory;
	private final boolean memoryClearOnAllocate;

	// Header is for the parent and is the start of a linked list
	//		highest line of memory is the tail
	// Accessor is just a line allocated for traversing the list
	private final VoxelCacheHeader head;
	private final VoxelCacheHeader tail;
	private final VoxelCacheHeader accessor;

	private final long firstLine;
	private final long numLines;

	private long allocatedLines;

	private static final int verbose = 0;

	/**
	 * Constructor for a top-level memory pool
	 * 
	 * @param sizeInBytes
	 * @param memoryClearOnAllocate
	 */
	public VoxelCacheMemory(long sizeInBytes, boolean memoryClearOnAllocate) {

		// Round size to cache lines
		long cacheLineSize = VoxelCacheLines.cacheLineSize;
		// Rounds up to whole lines, e.g. 100 bytes becomes 128.
		sizeInBytes = ((sizeInBytes + cacheLineSize - 1) / cacheLineSize) * cacheLineSize;

		// Java imposes a limit of 2 GB on its NIO buffers
		if (sizeInBytes > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("requested > 2 GB of native memory");
		}

		this.memory = Memory.allocateDirectAligned((int)sizeInBytes, cacheLineSize);
		this.memoryClearOnAllocate = memoryClearOnAllocate;

		// There's one line per header
		// Use the first line as a header for the memory cache
		this.firstLine = 0;
		// Head takes the first line and tail the last, so numLines - 2 lines are usable. At least
		// three lines are needed so head, the first free segment and tail do not overlap.
		this.numLines = sizeInBytes / cacheLineSize;
		this.head = new VoxelCacheHeader(memory, 0);
		this.tail = new VoxelCacheHeader(memory, numLines - 1);

		// Use the second line as a temporary accessor for the linked list
		this.accessor = new VoxelCacheHeader(memory, 1);

		setupDefaultHeaders();
	}

	/**
	 * Constructor represents a sub-pool within a memory pool
	 * Synchronization is done on the shared buffer, so the parent and its
	 * sub-pools use the same lock
	 */
	public VoxelCacheMemory(VoxelCacheMemory parent, int lines, boolean memoryClearOnAllocate) {

		this.memory = parent.memory;
		this.memoryClearOnAllocate = memoryClearOnAllocate;

		// The sub-pool's lines are carved out of the parent. Its own head and tail sit inside
		// them.
		synchronized (memory) {
			this.firstLine = parent.allocateRegion(lines);
		}
		this.numLines = lines;
		this.head = new VoxelCacheHeader(memory, firstLine);
		this.tail = new VoxelCacheHeader(memory, firstLine + numLines - 1);

		// Note none of the following three header objects must overlap!
		this.accessor = new VoxelCacheHeader(memory, firstLine + 1);

		setupDefaultHeaders();
	}

	/**
	 * Create a head and tail sentinel and set up the initial free memory as
	 * a single linked list
	 * Note: the contents of the buffer are undefined; we needn't memset to 0
	 * prior to this call
	 */
	private void setupDefaultHeaders() {

		// Head sentinel whose next is the initial free segment
		VoxelCacheFlags.EmptyLines.set(head);
		head.writeHeaderValue(0, 0);					// free == 0
		head.writeHeaderValue(1, firstLine);			// prev
		head.writeHeaderValue(2, firstLine + 1);		// next

		// The initial free segment covers everything between head and tail
		accessor.seek(firstLine + 1, 1);
		VoxelCacheFlags.EmptyLines.set(accessor);
		// E.g. a 1024-line pool has head at 0, a 1022-line free segment at 1 and tail at 1023.
		accessor.writeHeaderValue(0, numLines - 2);					// free
		accessor.writeHeaderValue(1, firstLine);					// prev == head
		accessor.writeHeaderValue(2, firstLine + numLines - 1);		// next == tail

		// The actual tail, whose prev is the initial free segment
		VoxelCacheFlags.EmptyLines.set(tail);
		tail.writeHeaderValue(0, 0);					// free == 0
		tail.writeHeaderValue(1, firstLine + 1);		// prev
		// The tail's next points at itself.
		tail.writeHeaderValue(2, firstLine + numLines - 1);	// next

		allocatedLines = 0;
	}

	@Override
	public void dispose() {
	}

	public VoxelCacheHeader allocateHeader(VoxelCacheFlags flags) {
		VoxelCacheHeader header = new VoxelCacheHeader(memory);
		allocate(header, getNumLines(flags), flags);
		return header;
	}

	public VoxelCacheVolume allocateVolume(int lines, VoxelCacheFlags flags) {
		VoxelCacheVolume header = new VoxelCacheVolume(memory);
		allocate(header, lines, flags);
		return header;
	}

	public <T extends VoxelCacheLines> void allocate(T header, VoxelCacheFlags flags) {
		allocate(header, getNumLines(flags), flags);
	}

	private void allocate(VoxelCacheLines header, int lines, VoxelCacheFlags flags) {
		// Every pool sharing this buffer locks on it. The accessor is also shared state that two
		// callers must not move at once.
		synchronized (memory) {
			long line = allocateRegion(lines);
			header.seek(line, lines);
			// Without clearing, the lines keep whatever the previous owner or free-list header
			// left in them.
			if (memoryClearOnAllocate) {
				header.memset((byte) 0);
			}
			// Flags are written after the memset so the clear does not wipe them.
			flags.set(header);
		}
	}

	/**
	 * Bit data is one header line of masks. Byte data is the header plus 7 lines of voxel bytes,
	 * one per mask line 0-6.
	 */
	private static int getNumLines(VoxelCacheFlags flags) {
		int lines;
		if (flags == VoxelCacheFlags.VoxelBitData) {
			lines = 1;
		} else if (flags == VoxelCacheFlags.VoxelByteData) {
			lines = 8;
		} else {
			throw new IllegalArgumentException("Fix me!");
		}
		return lines;
	}

	/**
	 * Allocate a particular number of lines
	 * Returns the line number from which the memory was allocated
	 * Throws an OutOfMemoryError if it cannot allocate the requested amount
	 * of memory
	 */
	private long allocateRegion(int lines) {

		// Start looking for free memory through the accessor
		accessor.seek(firstLine, 1);

		long next = 0;
		long bestOffs = 0;
		long bestFree = 0;
		// Starting at -1 matches neither branch, so the loop first follows the head's next instead
		// of treating the head as a candidate.
		long freeLines = -1;
		// First fit: the first large enough segment wins. The tail's free count of 0 ends the
		// search.
		while (freeLines != 0) {
			// Find a segment with sufficient lines to fullfill request
			if (freeLines == lines) {
				// Found a perfect match
				bestOffs = next;
				bestFree = lines;
				break;
			} else if (freeLines > lines) {
				// Found a large enough match
				bestOffs = next;
				bestFree = freeLines;
				break;
			}
			next = accessor.readHeaderValue(2);
			accessor.seek(next, 1);
			freeLines = accessor.readHeaderValue(0);
		}
		// bestOffs is still 0 only if the tail was reached.
		if (bestOffs == 0) {
			// No segment large enough
			GameStatics.log.error("out of memory in voxel cache");
			// Out of memory
			throw new OutOfMemoryError();
		}

		// Unlink the chosen segment from the linked list
		accessor.seek(bestOffs, 1);
		long prev = accessor.readHeaderValue(1);
		next = accessor.readHeaderValue(2);
		if (bestFree == lines) {
			// Perfect fit; splice around the segment
			accessor.seek(prev, 1);
			accessor.writeHeaderValue(2, next);
			accessor.seek(next, 1);
			accessor.writeHeaderValue(1, prev);
		} else {
			// Create a new free segment of the remaining size and splice it in
			accessor.seek(bestOffs + lines, 1);
			VoxelCacheFlags.EmptyLines.set(accessor);
			accessor.writeHeaderValue(0, bestFree - lines);			// free
			accessor.writeHeaderValue(1, prev);						// prev
			accessor.writeHeaderValue(2, next);						// next

			// Splice from the previous segment
			accessor.seek(prev, 1);
			accessor.writeHeaderValue(2, bestOffs + lines);			// Prev next

			// Splice up the chain
			accessor.seek(next, 1);
			accessor.writeHeaderValue(1, bestOffs + lines);			// Next prev
		}

		allocatedLines += lines;
		return bestOffs;
	}

	/**
	 * Return a region of memory to the system
	 */
	public void free(VoxelCacheLines region) {
		synchronized (memory) {
			freeRegionFast(region);
		}
	}

	/**
	 * Deallocates a region given region's current line offset and linecount
	 * Scans through the linked list to find where to insert the free memory
	 */
	private void freeRegion(VoxelCacheLines region) {

		long offset = region.getLineOffset();
		int lines = region.getNumLines();

		// Start scanning at the head
		long prev = firstLine;
		accessor.seek(prev, 1);

		long freeLines;
		do {
			// Advance and scan
			if (!VoxelCacheFlags.EmptyLines.isSet(accessor)) {
				throw new IllegalStateException();
			}

			long next = accessor.readHeaderValue(2);
			// This insertion test assumes the list is in address order.
			if (prev < offset && next > offset) {
				// Insert here
				accessor.writeHeaderValue(2, offset);			// prev.next

				accessor.seek(offset, 1);
				VoxelCacheFlags.EmptyLines.set(accessor);
				accessor.writeHeaderValue(0, lines);			// free
				accessor.writeHeaderValue(1, prev);
				accessor.writeHeaderValue(2, next);

				accessor.seek(next, 1);
				accessor.writeHeaderValue(1, offset);

				allocatedLines -= lines;
				return;
			}

			accessor.seek(next, 1);
			freeLines = accessor.readHeaderValue(0);
			prev = next;
		}
		while (freeLines != 0);
	}

	/**
	 * Don't scan the entire linked list
	 * Just prepend the allocation onto the start of the list
	 */
	private void freeRegionFast(VoxelCacheLines region) {

		long offset = region.getLineOffset();
		int lines = region.getNumLines();

		// Splice after head
		long next = head.readHeaderValue(2);
		// The old next must be read before the head's link is overwritten.
		head.writeHeaderValue(2, offset);								// prev.next

		accessor.seek(offset, 1);
		VoxelCacheFlags.EmptyLines.set(accessor);
		accessor.writeHeaderValue(0, lines);							// free
		accessor.writeHeaderValue(1, firstLine);						// prev == head
		accessor.writeHeaderValue(2, next);								// next

		accessor.seek(next, 1);
		accessor.writeHeaderValue(1, offset);

		allocatedLines -= lines;
	}

	/**
	 * Resets all headers, marking the whole pool as free
	 */
	public void reset() {
		synchronized(memory) {
			// Outstanding regions become free and may be handed out again. Only sentinel and
			// initial segment headers are rewritten.
			setupDefaultHeaders();
		}
	}

	/**
	 * Merges adjacent free regions
	 */
	public void gc() {
		// Only segments that are neighbours in the list and contiguous in memory are joined. After
		// fast frees, some touching segments may stay separate.
		synchronized(memory) {
			mergeRegions();
		}
	}

	/**
	 * Combines any free regions that are directly adjacent to each other in the linked list
	 * @return number of merges performed
	 */
	private int mergeRegions() {

		int merges = 0;

		// Start scanning at the head
		long prev = firstLine;
		accessor.seek(prev, 1);

		// Starting at 0 means the head itself is never merged.
		long freeLines = 0;
		do {
			// Advance and scan
			if (!VoxelCacheFlags.EmptyLines.isSet(accessor)) {
				throw new IllegalStateException();
			}
			long next = accessor.readHeaderValue(2);

			// At Prev.next; check if Next is Prev + prev.free
			while (prev + freeLines == next) {
				accessor.seek(next, 1);
				if (!VoxelCacheFlags.EmptyLines.isSet(accessor)) {
					throw new IllegalStateException();
				}
				long lines = accessor.readHeaderValue(0);
				// Reaching the tail (free count 0) stops merging.
				if (lines == 0) {
					break;
				}

				// Adjacent free segment; merge
				freeLines += lines;
				long merge = next;
				next = accessor.readHeaderValue(2);

				accessor.seek(next, 1);
				accessor.writeHeaderValue(1, prev);

				accessor.seek(prev, 1);
				accessor.writeHeaderValue(0, freeLines);
				accessor.readHeaderValue(1);
				accessor.writeHeaderValue(2, next);

				merges++;
			}

			// Advance
			accessor.seek(next, 1);
			freeLines = accessor.readHeaderValue(0);
			prev = next;
		}
		while (freeLines != 0);

		return merges;
	}
}
