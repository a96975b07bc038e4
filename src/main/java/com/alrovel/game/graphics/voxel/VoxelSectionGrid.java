/*
 * Keeps a 3D array of voxel sections on a regular lattice that starts at a minimum corner. The
 * array is indexed [x][y][z], and each step covers VoxelSection.SIZE voxels. resize builds the
 * array, or grows it so a requested box fits, keeping existing sections in place and creating only
 * the missing ones. Lookups map voxel coordinates to sections in one of two ways: set does it
 * arithmetically from the origin of section [0][0][0], while visitSectionView and getNeighbour
 * scan every section's box. Visitors walk sections z-outer, x-inner, and sample forwards a query
 * to every section's view of one type.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.game.resources.ResourceTable;

@AutoDisposable
class VoxelSectionGrid
{
	/**
	 * Indexed [x][y][z]; section [0][0][0] holds the lowest origin, which set and resize treat as
	 * the grid origin.
	 */
	private @AutoDispose VoxelSection[][][] sections;
	/**
	 * Number of sections along each axis, not voxels; after resize it matches the array
	 * dimensions.
	 */
	private IntVector3 sectionSize;

	VoxelSectionGrid(IntVector3 mins, IntVector3 maxs, VoxelCacheMemory cacheMemory, ResourceTable<VoxelTileSet> tileResources
		, ResourceTable<VoxelSprite> spriteResources, ResourceTable<VoxelDecal> decalResources, ResourceTable<VoxelSprite2D> sprite2DResources
		, int commandBufferSize)
	{
		resize(mins, maxs, cacheMemory, tileResources, spriteResources, decalResources, sprite2DResources, commandBufferSize);
	}

	/**
	 * Returns false, changing nothing, when a grid already exists and both corners fall inside it;
	 * otherwise it installs a new array and returns true. The size comes from the requested span,
	 * widened so the old sections still fit at their offset. For example, with a section width of
	 * 32, mins.x 0, maxs.x 100 and an old grid of 2 sections starting at 64: the span gives 3 and
	 * the offset is 2, so the width becomes max(3, 2 + 2) = 4.
	 */
	boolean resize(IntVector3 mins, IntVector3 maxs, VoxelCacheMemory cacheMemory, ResourceTable<VoxelTileSet> tileResources
		, ResourceTable<VoxelSprite> spriteResources, ResourceTable<VoxelDecal> decalResources
		, ResourceTable<VoxelSprite2D> sprite2DResources, int commandBufferSize)
	{
		// True only when an earlier call already built sections, so the grid is being grown rather
		// than created.
		boolean needsResize = sections != null;
		if (needsResize && containsSnapped(mins) && containsSnapped(maxs))
			return false;

		IntVector3 sectionSize = new IntVector3((maxs.x - mins.x) / VoxelSection.SIZE.x
			, (maxs.y - mins.y) / VoxelSection.SIZE.y
			, (maxs.z - mins.z) / VoxelSection.SIZE.z);
		// A span smaller than one section divides to 0, so each axis is raised to at least one
		// section.
		sectionSize.maxs(IntVector3.ONE);

		// Whole-section offset of the old grid's origin from the new mins, used to place the old
		// sections in the new array.
		IntVector3 sectionOffset = needsResize ? new IntVector3(sections[0][0][0].aabb.orig).sub(mins).div(VoxelSection.SIZE) : IntVector3.ZERO;
		if (needsResize)
			sectionSize.maxs(sectionOffset.x + this.sectionSize.x, sectionOffset.y + this.sectionSize.y, sectionOffset.z + this.sectionSize.z);

		VoxelSection[][][] sections = new VoxelSection[sectionSize.x][sectionSize.y][sectionSize.z];
		// This runs before the fields are replaced, so visitAllSections still walks the old array
		// and old size while writing into the new one.
		if (needsResize)
			visitAllSections(sections, (ctx, section, sx, sy, sz) -> ctx[sectionOffset.x + sx][sectionOffset.y + sy][sectionOffset.z + sz] = section);

		for (int z = 0; z < sectionSize.z; z++)
		{
			for (int y = 0; y < sectionSize.y; y++)
			{
				for (int x = 0; x < sectionSize.x; x++)
				{
					// Only slots not filled by an old section get a new one, whose origin is mins
					// plus its index times the section size.
					if (sections[x][y][z] == null)
					{
						sections[x][y][z] = new VoxelSection(mins.x + (x * VoxelSection.SIZE.x)
							, mins.y + (y * VoxelSection.SIZE.y)
							, mins.z + (z * VoxelSection.SIZE.z)
							, cacheMemory, this, tileResources, spriteResources, decalResources, sprite2DResources, commandBufferSize);
					}
				}
			}
		}
		this.sections = sections;
		this.sectionSize = sectionSize;
		return true;
	}

	IntVector3 size() { return sectionSize; }

	VoxelSection get(int sx, int sy, int sz) { return sections[sx][sy][sz]; }

	/**
	 * Finds, by scan, the section holding the view's origin and checks that it holds this very
	 * view, throwing GameRuntimeException if not. It then steps by (dsx, dsy, dsz) in section
	 * units. Returns null when the step leaves the grid or no section contains the origin.
	 */
	VoxelSectionView getNeighbour(VoxelSectionView view, int dsx, int dsy, int dsz)
	{
		Box.Reference<VoxelSectionView> result = new Box.Reference<>(null);
		visitSectionView(view.aabb.orig.x, view.aabb.orig.y, view.aabb.orig.z, view.type, (view1, sx, sy, sz) ->
		{
			if (!view.equals(view1))
				throw new GameRuntimeException();

			sx += dsx;
			sy += dsy;
			sz += dsz;

			if (!MathUtilsExt.contains(sx, 0, sections.length - 1)
				|| !MathUtilsExt.contains(sy, 0, sections[0].length - 1)
				|| !MathUtilsExt.contains(sz, 0, sections[0][0].length - 1))
			{
				return;
			}

			result.set(sections[sx][sy][sz].views[view.type.ordinal()]);
		});

		return result.get();
	}

	/**
	 * The section index is the offset from the grid origin divided by the section size, with no
	 * bounds check, so the coordinate must lie inside the grid. For example, with width 32 and
	 * origin 64, x = 130 gives (130 - 64) / 32 = 2.
	 */
	void set(int x, int y, int z, byte value, VoxelOp op, byte param, VoxelSectionView.Type type, boolean verify)
	{
		IntVector3 mins = sections[0][0][0].aabb.orig;
		int sx = (x - mins.x) / VoxelSection.SIZE.x;
		int sy = (y - mins.y) / VoxelSection.SIZE.y;
		int sz = (z - mins.z) / VoxelSection.SIZE.z;
		VoxelSection section = sections[sx][sy][sz];
		section.set(x, y, z, value, op, param, type, verify);
	}

	@FunctionalInterface
	interface SectionVisitor<C>
		{ void visit(C context, VoxelSection section, int sx, int sy, int sz); }

	<C> void visitAllSections(C context, SectionVisitor<C> visitor)
	{
		for (int z = 0; z < sectionSize.z; z++)
			for (int y = 0; y < sectionSize.y; y++)
				for (int x = 0; x < sectionSize.x; x++)
					visitor.visit(context, sections[x][y][z], x, y, z);
	}

	/* returns the approx. % of sections that matched */
	<C> int visitAllSections(IntBoundingBox aabb, C context, SectionVisitor<C> visitor)
	{
		int match = 0;
		for (int z = 0; z < sectionSize.z; z++)
		{
			for (int y = 0; y < sectionSize.y; y++)
			{
				for (int x = 0; x < sectionSize.x; x++)
				{
					VoxelSection section = sections[x][y][z];
					if (aabb.overlaps(section.aabb))
					{
						visitor.visit(context, section, x, y, z);
						match++;
					}
				}
			}
		}

		// An integer percentage of all sections, rounded down: 3 matches in 8 sections gives 300 /
		// 8 = 37.
		return match == 0 ? 0 : (match * 100) / (sectionSize.x * sectionSize.y * sectionSize.z);
	}

	@FunctionalInterface
	interface SectionViewVisitor
		{ void visit(VoxelSectionView view, int sx, int sy, int sz); }

	void visitAllSectionViews(VoxelSectionView.Type type, SectionViewVisitor visitor)
	{
		for (int z = 0; z < sectionSize.z; z++)
			for (int y = 0; y < sectionSize.y; y++)
				for (int x = 0; x < sectionSize.x; x++)
					visitor.visit(sections[x][y][z].views[type.ordinal()], x, y, z);
	}

	/**
	 * Visits only the first section, in z-y-x scan order, whose inclusive voxel range holds (x, y,
	 * z), and does nothing if none does.
	 */
	void visitSectionView(int x, int y, int z, VoxelSectionView.Type type, SectionViewVisitor visitor)
	{
		for (int z1 = 0; z1 < sectionSize.z; z1++)
		{
			for (int y1 = 0; y1 < sectionSize.y; y1++)
			{
				for (int x1 = 0; x1 < sectionSize.x; x1++)
				{
					IntVector3 origin = sections[x1][y1][z1].aabb.orig;
					if (!MathUtilsExt.contains(x, origin.x, origin.x + VoxelSection.SIZE.x - 1)
						|| !MathUtilsExt.contains(y, origin.y, origin.y + VoxelSection.SIZE.y - 1)
						|| !MathUtilsExt.contains(z, origin.z, origin.z + VoxelSection.SIZE.z - 1))
					{
						continue;
					}
					visitor.visit(sections[x1][y1][z1].views[type.ordinal()], x1, y1, z1);
					return;
				}
			}
		}
	}

	/**
	 * Forwards the point to the view of the given type in every section, not just the one
	 * containing it.
	 */
	void sample(int x, int y, int z, VoxelSectionView.Type type, VoxelVisitor visitor)
	{
		visitAllSectionViews(type, (view, sx, sy, sz) ->
		{
			view.sample(x, y, z, visitor);
		});
	}

	void sample(IntBoundingBox aabb, VoxelSectionView.Type type, VoxelVisitor visitor)
	{
		visitAllSectionViews(type, (view, sx, sy, sz) ->
		{
			view.sample(aabb, visitor);
		});
	}

	/**
	 * True when each coordinate lies between the first section's origin and the last section's
	 * origin plus dims, both ends inclusive.
	 */
	boolean containsSnapped(IntVector3 xyz)
	{
		IntBoundingBox aabb0 = sections[0][0][0].aabb;
		IntBoundingBox aabb1 = sections[sectionSize.x - 1][sectionSize.y - 1][sectionSize.z - 1].aabb;

		return MathUtilsExt.contains(xyz.x, aabb0.orig.x, aabb1.orig.x + aabb1.dims.x)
			&& MathUtilsExt.contains(xyz.y, aabb0.orig.y, aabb1.orig.y + aabb1.dims.y)
			&& MathUtilsExt.contains(xyz.z, aabb0.orig.z, aabb1.orig.z + aabb1.dims.z);
	}
}
