package com.alrovel.game.graphics.voxel.memory;

/**
 * Flag values are kept in the first long of a line. EmptyLines uses a high bit, so it never
 * overlaps the data or volume bits.
 */
public enum VoxelCacheFlags {
	// Bit masks stored in the first long of a cache line

	VoxelBitData (
			0x01),
	VoxelByteData (
			0x02),
	VoxelDataMask (
			0x03),
	VoxelNodeVolumeData (
			0x10),
	VoxelLeafVolumeData (
			0x20),
	VoxelChunkTableData(
			0x40),
	VoxelVolumeMask (
			0x70),
	EmptyLines (
			0x1000000000000000L),
	Unknown(
			0);


	private final long mask;

	private VoxelCacheFlags(long mask) {
		this.mask = mask;
	}

	/**
	 * Disable all other flags; set just this one flag on a line
	 * Buffer must be cache line aligned
	 */
	void set(VoxelCacheLines lines) {
		lines.putLong(0, mask);
	}

	/**
	 * Return true if all bits of this flag are set on a line
	 * Buffer must be cache line aligned
	 */
	public boolean isSet(VoxelCacheLines lines) {
		// Multi-bit masks such as VoxelDataMask need every bit set. Unknown (0) always reports
		// true here and always false in isAnyOf.
		return (lines.getLong(0) & mask) == mask;
	}

	/**
	 * Return true if any bits set overlap with this bit mask
	 */
	boolean isAnyOf(VoxelCacheLines lines) {
		return (lines.getLong(0) & mask) != 0;
	}
}
