/*
 * Keeps the voxels of one box-shaped section in a BVH, and the tiles, sprites and decals drawn
 * into it in a lookup table, for either the normal view or a shadow view. Each bake first builds a
 * world box for the item and tests it against the section's box. It then registers the item in the
 * lookup table and writes voxels whose value is the table index plus one, so zero stays empty. Cut
 * methods remove the entry and clear those voxels. Shadow views write bit voxels from tiles and
 * height maps and only register sprites. The intersect queries, ray tests, neighbour masks and
 * file export all read back through the same BVH.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.game.graphics.voxel.bvh.VoxelBVH;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

import java.io.IOException;
import java.nio.ByteBuffer;

@AutoDisposable
class VoxelSectionView {
	/**
	 * Default is the normal view; bakeVoxelSprite and cutVoxelSprite treat every other value as a
	 * shadow view.
	 */
	static enum Type {
		Default, ShadowSprites, ShadowTiles, Count
	}

	Type type;
	IntBoundingBox aabb;
	VoxelSectionGrid grid;
	/**
	 * Scratch regions refilled by each bake or cut call from the tile set or decal, so their
	 * contents only hold for the current call.
	 */
	private PixmapRegion colorMapRegion = new PixmapRegion();
	private PixmapRegion normalMapRegion = new PixmapRegion();
	private final IntVector3 tmpIVec3 = new IntVector3();
	/**
	 * Shared scratch box: bakeShadowViewVoxelTile fills it through its intersect test, and write
	 * keeps the minimal bounding box in it while the writer's callbacks run.
	 */
	private final IntBoundingBox tmpAabb = new IntBoundingBox();
	private static final boolean verifyEnabled = false;

	@AutoDispose
	VoxelBVH bvh;
	@AutoDispose
	VoxelSectionLookupTable sprites;

	VoxelSectionView(Type type, IntBoundingBox aabb, VoxelSectionGrid grid, VoxelCacheMemory cacheMemory,
		boolean binaryData) {
		this.type = type;
		this.aabb = new IntBoundingBox(aabb);
		this.grid = grid;

		// The BVH covers the same region as aabb, given as origin and origin plus dims.
		bvh = new VoxelBVH(aabb.orig, new IntVector3(aabb.orig).add(aabb.dims), cacheMemory, binaryData);
		sprites = new VoxelSectionLookupTable(aabb);
	}

	/**
	 * Writes through the BVH and returns its byte result, which bakeVoxelSprite treats as the
	 * value replaced; points outside the section are skipped and return 0, so tiles and sprites
	 * that stick out past the edge can be passed whole.
	 */
	byte set(int x, int y, int z, byte value, VoxelOp op, byte param, boolean verify) {
		if (!aabb.contains(x, y, z)) {
			return 0;
		}

		return bvh.set(x, y, z, value, op, param);
	}

	/**
	 * Same clipping as set, but writes through the BVH's bit path, which the shadow bakes use.
	 */
	byte setBit(int x, int y, int z, byte value, VoxelOp op, byte param, boolean verify) {
		if (!aabb.contains(x, y, z)) {
			return 0;
		}

		return bvh.setBit(x, y, z, value, op, param);
	}

	void buildBVH() {
		bvh.build();
	}

	void visit(VoxelVisitor visitor) {
		bvh.visit(visitor);
	}

	void sample(int x, int y, int z, VoxelVisitor visitor) {
		bvh.sample(x, y, z, visitor);
	}

	void sample(IntBoundingBox aabb, VoxelVisitor visitor) {
		bvh.sample(aabb, visitor);
	}

	/**
	 * Builds the box a tile covers in a shadow view, with x and y from the tile cell and z
	 * starting one below ground. Raised tiles reach from z -1 up through tileHeight tiles and
	 * shift back in y by their depth: with tile height 16 and tileHeight 2, dims.z is 33, orig.z
	 * is -1 and orig.y moves back 32. Flat tiles are one voxel deep at z -1.
	 */
	boolean intersectsShadowViewVoxelTile(IntBoundingBox outAabb, VoxelTileSet tileSet,
		VoxelTilePosition tileXY, int tileHeight, int tileNormalY) {

		outAabb.dims.set(tileSet.getTileWidth(), tileSet.getTileHeight(),
			Math.abs(tileHeight) * tileSet.getTileHeight() + 1);

		if (tileHeight <= 0 && tileNormalY == 0) {
			outAabb.dims.z = 1;
		}

		outAabb.orig.set(tileXY.position.x * tileSet.getTileWidth(),
			tileXY.position.y * tileSet.getTileHeight(),
			Math.min(0, tileHeight) * tileSet.getTileHeight() - 1);

		if (tileHeight == 0) {
			outAabb.dims.z = 1;
		} else if (tileHeight > 0) {
			int offsetY = outAabb.dims.z - 1;
			outAabb.orig.y -= offsetY;
		} else {
			// Lowered floor (tileNormalY 0): one layer at the bottom, moved forward in y by its
			// depth; with tile height 16 and tileHeight -1, orig.z is -17, so offsetY is -16 and
			// orig.y grows by 16. Lowered walls keep full depth and move forward by dims.z - 1.
			if (tileNormalY == 0) {
				outAabb.dims.z = 1;
				int offsetY = outAabb.orig.z + 1;
				outAabb.orig.y -= offsetY;
			} else {
				int offsetY = outAabb.dims.z - 1;
				outAabb.orig.y += offsetY;
			}
		}

		return aabb.intersects(outAabb);
	}

	/**
	 * Rasterises one tile into the shadow view's bit voxels using tmpAabb from the intersect test.
	 * Returns false only when the tile misses the section; non-floor tiles at or above ground
	 * count as baked without writing anything.
	 */
	boolean bakeShadowViewVoxelTile(int layerSortIndex, VoxelTileSet tileSet, IntVector2 tileSetXY,
		VoxelTilePosition tileXY, int tileHeight, int tileNormalY, boolean isSouthernWall,
		boolean isInnerWall) {
		if (!intersectsShadowViewVoxelTile(tmpAabb, tileSet, tileXY, tileHeight, tileNormalY)) {
			return false;
		}

		if (tileHeight >= 0 && tileNormalY != 0) {
			return true;
		}

		tileSet.getColorIndexMap(colorMapRegion, tileSetXY.x, tileSetXY.y);

		int regionHeightMinusOne = colorMapRegion.getRegionHeight() - 1;
		int x0 = tmpAabb.orig.x, y0 = tmpAabb.orig.y, z0 = tmpAabb.orig.z;
		byte value = 1;
		byte param = 1;

		// Inner walls fill only the last z layer of the box, solid, ignoring the colour map.
		if (isInnerWall) {
			int z = tmpAabb.dims.z - 1;
			for (int y = 0; y < tmpAabb.dims.y; y++) {
				for (int x = 0; x < tmpAabb.dims.x; x++) {
					setBit(x0 + x, y0 + y, z0 + z, value, VoxelOp.Blend, param, false);
				}
			}
		} else if (!isSouthernWall) {
			// Other non-southern tiles fill every z layer; each column's param is 1 where the
			// colour index's low byte is non-zero, else 0. Southern walls that are not inner walls
			// write nothing yet still return true.
			for (int y = 0; y < tmpAabb.dims.y; y++) {
				for (int x = 0; x < tmpAabb.dims.x; x++) {
					// Image rows are flipped: box row 0 reads the region's bottom row.
					int color = colorMapRegion.getPixel(x, regionHeightMinusOne - y);
					param = (byte)((color & 0xff) != 0 ? 1 : 0);

					for (int z = 0; z < tmpAabb.dims.z; z++) {
						setBit(x0 + x, y0 + y, z0 + z, value, VoxelOp.Blend, param, false);
					}
				}
			}
		}

		return true;
	}

	/**
	 * Bakes a 4 by 4 grid of ground cells, each 16 by 16 voxels from the section origin, from a
	 * height map indexed [x][y] whose outer ring holds the neighbours, so it needs at least 6 by 6
	 * entries; Integer.MIN_VALUE marks a missing cell. Each cell gets a solid top layer at z = 16
	 * * height - 1 when that lies in the section, plus a wall on each edge whose neighbour is
	 * lower.
	 */
	void bakeShadowViewHeightMap(int[][] heightMap) {
		int z0 = aabb.orig.z, z1 = aabb.orig.z + aabb.dims.z - 1;
		byte value = 1;
		byte param = 1;

		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				int height = heightMap[1 + x][1 + y];
				if (height == Integer.MIN_VALUE) {
					continue;
				}

				int x0 = aabb.orig.x + x * 16, y0 = aabb.orig.y + y * 16;
				int zTop = 16 * height - 1;

				if (MathUtilsExt.contains(zTop, z0, z1)) {
					for (int vz = zTop, vy = y0; vy < y0 + 16; vy++) {
						for (int vx = x0; vx < x0 + 16; vx++) {
							setBit(vx, vy, vz, value, VoxelOp.Blend, param, false);
						}
					}
				}

				// A cell whose top is below the section adds no lip voxels either; otherwise the
				// top is clamped so lips stop at the section's last layer.
				if (zTop < z0) {
					continue;
				}

				zTop = Math.min(zTop, z1);

				int h2;

				// Left lip
				h2 = heightMap[x][1 + y];
				// A lip runs from the neighbour's top, raised to z0 if lower, up to this cell's
				// top; with height 3 and neighbour 1 that is z 16 to 47 along the x0 column. Spans
				// of zero length are skipped.
				if (h2 != Integer.MIN_VALUE && height > h2) {
					int zBottom = Math.max(16 * h2, z0);
					if (zTop - zBottom > 0) {
						for (int vx = x0, vy = y0; vy < y0 + 16; vy++) {
							for (int vz = zBottom; vz <= zTop; vz++) {
								setBit(vx, vy, vz, value, VoxelOp.Blend, param, false);
							}
						}
					}
				}

				// Right lip
				h2 = heightMap[2 + x][1 + y];
				if (h2 != Integer.MIN_VALUE && height > h2) {
					int zBottom = Math.max(16 * h2, z0);
					if (zTop - zBottom > 0) {
						// The right lip sits on the cell's last column, x0 + 15; the front and
						// back lips below use rows y0 and y0 + 15.
						for (int vx = x0 + 15, vy = y0; vy < y0 + 16; vy++) {
							for (int vz = zBottom; vz <= zTop; vz++) {
								setBit(vx, vy, vz, value, VoxelOp.Blend, param, false);
							}
						}
					}
				}

				// Front lip
				h2 = heightMap[1 + x][y];
				if (h2 != Integer.MIN_VALUE && height > h2) {
					int zBottom = Math.max(16 * h2, z0);
					if (zTop - zBottom > 0) {
						for (int vy = y0, vx = x0; vx < x0 + 16; vx++) {
							for (int vz = zBottom; vz <= zTop; vz++) {
								setBit(vx, vy, vz, value, VoxelOp.Blend, param, false);
							}
						}
					}
				}

				// Back lip
				h2 = heightMap[1 + x][2 + y];
				if (h2 != Integer.MIN_VALUE && height > h2) {
					int zBottom = Math.max(16 * h2, z0);
					if (zTop - zBottom > 0) {
						for (int vy = y0 + 15, vx = x0; vx < x0 + 16; vx++) {
							for (int vz = zBottom; vz <= zTop; vz++) {
								setBit(vx, vy, vz, value, VoxelOp.Blend, param, false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Floors (tileNormalY 0) are one voxel deep at z = tileHeight * tile height - 1; other tiles
	 * are a full tile height deep from there.
	 */
	boolean intersectsVoxelTile(IntBoundingBox outAabb, VoxelTileSet tileSet,
		VoxelTilePosition tileXY, int tileHeight, int tileNormalY) {
		int tileZ = tileHeight * tileSet.getTileHeight() - 1;

		outAabb.orig.set(tileXY.position.x * tileSet.getTileWidth(),
			tileXY.position.y * tileSet.getTileHeight(), tileZ);
		outAabb.dims.set(tileSet.getTileWidth(), tileSet.getTileHeight(),
			tileNormalY == 0 ? 1 : tileSet.getTileHeight());

		return aabb.intersects(outAabb);
	}

	/**
	 * Registers the tile's colour and normal maps in the lookup table and writes one voxel per
	 * pixel, with the low byte of the table index plus one as value and the pixel's colour index
	 * low byte as param. Uses a local box, so the tmpAabb field is left untouched.
	 */
	boolean bakeVoxelTile(int layerSortIndex, VoxelTileSet tileSet, IntVector2 tileSetXY,
		VoxelTilePosition tileXY, int tileHeight, int tileNormalY, boolean isSouthernWall) {
		final IntBoundingBox tmpAabb = new IntBoundingBox();

		if (!intersectsVoxelTile(tmpAabb, tileSet, tileXY, tileHeight, tileNormalY)) {
			return false;
		}

		tileSet.getColorIndexMap(colorMapRegion, tileSetXY.x, tileSetXY.y);
		tileSet.getNormalMap(normalMapRegion, tileSetXY.x, tileSetXY.y);
		boolean flipNormal = tileNormalY == 0;

		// The +1 keeps value 0 free to mean empty, which the visit callbacks in this class rely
		// on.
		int lookupIndex = 1 + sprites.findOrAdd(layerSortIndex, colorMapRegion, normalMapRegion,
			flipNormal, tmpAabb.orig, isSouthernWall);
		// Floors stay at one z; walls climb one z per row of y, so a wall is written as a slope
		// rising from orig.z.
		int z = tmpAabb.orig.z, dZ = flipNormal ? 0 : 1;

		for (int y = tmpAabb.orig.y; y < tmpAabb.orig.y + tmpAabb.dims.y; y++) {
			for (int x = tmpAabb.orig.x; x < tmpAabb.orig.x + tmpAabb.dims.x; x++) {
				int color = colorMapRegion.getPixel(x - tmpAabb.orig.x,
					colorMapRegion.getRegionHeight() - 1 - (y - tmpAabb.orig.y));

				set(x, y, z, (byte)(lookupIndex & 0xff), VoxelOp.Blend, (byte)(color & 0xff), true);
			}
			z += dZ;
		}

		return true;
	}

	boolean intersectsVoxelSprite(IntBoundingBox outAabb, VoxelSprite sprite,
		VoxelSpriteViewInstanceData instance) {
		return intersectsVoxelSprite(outAabb, sprite, instance, instance.position);
	}

	/**
	 * Places the view's geometry box at the converted position and tests it against the section;
	 * the box lands in outAabb and tmpIVec3 is overwritten.
	 */
	boolean intersectsVoxelSprite(IntBoundingBox outAabb, VoxelSprite sprite,
		VoxelSpriteViewInstanceData instance, IntVector3 position) {
		VoxelSpriteView spriteView = sprite.getView(instance.index);
		spriteView.convertToGeometryWorldPosition(tmpIVec3, position);
		outAabb.orig.set(tmpIVec3);
		outAabb.dims.set(spriteView.jsonData.aabb.dims);
		return aabb.intersects(outAabb);
	}

	/**
	 * Same test with the view's shadow position and shadow box size.
	 */
	boolean intersectsShadowViewVoxelSprite(IntBoundingBox outAabb, VoxelSprite sprite,
		VoxelSpriteViewInstanceData instance) {
		VoxelSpriteView spriteView = sprite.getView(instance.index);
		spriteView.convertToShadowWorldPosition(tmpIVec3, instance.position);
		outAabb.orig.set(tmpIVec3);
		outAabb.dims.set(spriteView.shadowAabb.dims);
		return aabb.intersects(outAabb);
	}

	/**
	 * Registers the sprite instance in the lookup table when its box touches the section. Shadow
	 * views stop there; the normal view copies each voxel of the sprite's own Default scene,
	 * offset by the box origin, with its z divided by Isometric.invZScale and rounded up.
	 */
	boolean bakeVoxelSprite(int layerSortIndex, VoxelSprite sprite,
		VoxelSpriteViewInstanceData instance) {

		final IntBoundingBox tmpAabb = new IntBoundingBox();
		final boolean isShadowView = type != Type.Default;

		if (!isShadowView) {
			if (!intersectsVoxelSprite(tmpAabb, sprite, instance)) {
				return false;
			}
		} else {
			if (!intersectsShadowViewVoxelSprite(tmpAabb, sprite, instance)) {
				return false;
			}
		}

		int lookupIndex = 1 + sprites.findOrAdd(layerSortIndex, sprite, instance.index, tmpAabb.orig,
			instance.castShadow);

		if (isShadowView) {
			return true;
		}

		VoxelSpriteView spriteView = sprite.getView(instance.index);

		spriteView.scene.visit(Type.Default, (vx, vy, vz, value) -> {
			int z = MathUtils.ceil(vz / Isometric.invZScale);

			byte replaced = set(vx + tmpAabb.orig.x, vy + tmpAabb.orig.y, z + tmpAabb.orig.z,
				(byte)lookupIndex, VoxelOp.Set, (byte)0, true);

			// An overwritten non-zero value is handed with the voxel's x and y to removeDecal for
			// the same layer.
			if (replaced != 0) {
				sprites.removeDecal(layerSortIndex, vx + tmpAabb.orig.x, vy + tmpAabb.orig.y,
					replaced);
			}
		});

		return true;
	}

	/**
	 * Removes the instance's lookup entry; findAndRemove's result plus one is 0 or less when none
	 * was found, which returns false. In the normal view every voxel whose low byte equals that
	 * index is then cut, scanning the whole BVH.
	 */
	boolean cutVoxelSprite(int layerSortIndex, VoxelSprite sprite,
		VoxelSpriteViewInstanceData instance) {
		final IntBoundingBox tmpAabb = new IntBoundingBox();
		final boolean isShadowView = type != Type.Default;

		if (!isShadowView) {
			if (!intersectsVoxelSprite(tmpAabb, sprite, instance)) {
				return false;
			}
		} else {
			if (!intersectsShadowViewVoxelSprite(tmpAabb, sprite, instance)) {
				return false;
			}
		}

		int lookupIndex = 1 + sprites.findAndRemove(layerSortIndex, sprite, instance.index,
			tmpAabb.orig, instance.castShadow);

		if (lookupIndex <= 0) {
			return false;
		}

		if (isShadowView) {
			return true;
		}

		visit((x, y, z, value) -> {
			if ((value & 0xff) == lookupIndex) {
				set(x, y, z, value, VoxelOp.Cut, (byte)0, false);
			}
		});

		return true;
	}

	/**
	 * Collision test for a moved sprite: true when an occupied voxel of this section lies inside
	 * the sprite's box at instance.position and the sprite's voxel cache is solid there. Voxels
	 * baked for the same instance at fromPosition are ignored; with fromPosition null the own
	 * index is 0, so only empty voxels are skipped. The visit still runs over all voxels but does
	 * nothing after the first hit.
	 */
	boolean intersectsVoxelSprite(int layerSortIndex, VoxelSprite sprite,
		VoxelSpriteViewInstanceData instance, IntVector3 fromPosition, ByteBuffer spriteVoxelCache) {
		final IntBoundingBox tmpAabb = new IntBoundingBox();
		final IntVector3 spritePosition = new IntVector3();

		if (!intersectsVoxelSprite(tmpAabb, sprite, instance)) {
			return false;
		}

		VoxelSpriteView spriteView = sprite.getView(instance.index);
		int lookupIndex = 0;

		if (fromPosition != null) {
			spriteView.convertToGeometryWorldPosition(tmpIVec3, fromPosition);

			lookupIndex = 1 + sprites.find(layerSortIndex, sprite, instance.index, tmpIVec3,
				instance.castShadow);
		}

		spriteView.convertToGeometryWorldPosition(spritePosition, instance.position);

		int ownLookupIndex = lookupIndex;

		return Box.withBoolean(intersects -> {
			intersects.set(false);

			visit((x, y, z, value) -> {
				if (intersects.get()) {
					return;
				}

				if (value == 0 || (value & 0xff) == ownLookupIndex) {
					return;
				}

				// Moves the voxel into the sprite's frame, offset by one, before the box test.
				tmpIVec3.set(x, y, z).sub(spritePosition).add(IntVector3.ONE);
				if (!tmpIVec3.inside(IntVector3.ONE, spriteView.jsonData.aabb.dims)) {
					return;
				}
				int v = VoxelCache.getVoxel(spriteVoxelCache, spritePosition, x, y, z);

				if (v != 0) {
					intersects.set(true);
				}
			});
		});
	}

	/**
	 * Same own-entry rule as the test above, but checks only the single voxel at instance.position
	 * plus anchor, converted to geometry space.
	 */
	boolean intersectsVoxelSpriteAnchor(int layerSortIndex, VoxelSprite sprite,
		VoxelSpriteViewInstanceData instance, IntVector3 fromPosition, IntVector3 anchor) {
		final IntBoundingBox tmpAabb = new IntBoundingBox();
		final IntVector3 anchorPosition = new IntVector3();

		if (!intersectsVoxelSprite(tmpAabb, sprite, instance)) {
			return false;
		}

		VoxelSpriteView spriteView = sprite.getView(instance.index);
		int lookupIndex = 0;

		if (fromPosition != null) {
			spriteView.convertToGeometryWorldPosition(tmpIVec3, fromPosition);

			lookupIndex = 1 + sprites.find(layerSortIndex, sprite, instance.index, tmpIVec3,
				instance.castShadow);
		}

		anchorPosition.set(instance.position).add(anchor);
		spriteView.convertToGeometryWorldPosition(anchorPosition, anchorPosition);

		int ownLookupIndex = lookupIndex;

		return Box.withBoolean(intersects -> {
			intersects.set(false);

			sample(anchorPosition.x, anchorPosition.y, anchorPosition.z,
				(x, y, z, value) -> intersects.set(value != 0 && (value & 0xff) != ownLookupIndex));
		});
	}

	/**
	 * The decal box covers the decal's width and height at its position and the section's whole z
	 * range.
	 */
	boolean intersectsDecal(IntBoundingBox outAabb, VoxelDecal decal, VoxelDecalInstance instance) {
		outAabb.orig.set(instance.position.x, instance.position.y, aabb.orig.z);
		outAabb.dims.set(decal.getWidth(), decal.getHeight(), aabb.dims.z);
		return aabb.intersects(outAabb);
	}

	/**
	 * Walks the decal's columns until one holds a solid voxel, then registers the decal once in
	 * the lookup table; no voxels are written. Returns true whenever the box touches the section,
	 * even if no column was solid and nothing was registered.
	 */
	boolean bakeDecal(int layerSortIndex, VoxelDecal decal, VoxelDecalInstance instance) {
		final IntBoundingBox tmpAabb = new IntBoundingBox();

		if (!intersectsDecal(tmpAabb, decal, instance)) {
			return false;
		}

		final int width = decal.getWidth(), height = decal.getHeight();

		tmpAabb.dims.set(1, 1, aabb.dims.z);
		bakeDecalMaxZ = -1;

		int lookupIndex = -1;

		decal.getColorIndexMap(colorMapRegion);
		decal.getNormalMap(normalMapRegion);

		// lookupIndex leaves -1 after the first registration, which ends both loops.
		for (int y = 0; y < height && lookupIndex == -1; y++) {
			for (int x = 0; x < width && lookupIndex == -1; x++) {
				tmpAabb.orig.set(instance.position.x + x, instance.position.y + y, aabb.orig.z);
				// Resetting to one below the section's first layer for each column means any hit
				// raises it to at least orig.z.
				bakeDecalMaxZ = aabb.orig.z - 1;

				bvh.sample(tmpAabb, this::visitBakeDecal);

				if (bakeDecalMaxZ >= aabb.orig.z) {
					lookupIndex = 1 + sprites.findOrAddDecal(layerSortIndex, colorMapRegion,
						normalMapRegion, instance.position);
				}
			}
		}

		return true;
	}

	/**
	 * Highest solid z that visitBakeDecal found in the column being sampled; only meaningful
	 * inside bakeDecal.
	 */
	private int bakeDecalMaxZ;

	private void visitBakeDecal(int x, int y, int z, byte value) {
		if (value != 0) {
			bakeDecalMaxZ = Math.max(bakeDecalMaxZ, z);
		}
	}

	/**
	 * Tests the decal's columns against the section over all z, then removes the decal's entry
	 * from the lookup table; voxels are left as they are.
	 */
	boolean cutDecal(int layerSortIndex, VoxelDecal decal, VoxelDecalInstance instance) {
		final int width = decal.getWidth(), height = decal.getHeight();

		IntVector3 mins = new IntVector3(instance.position.x, instance.position.y, Integer.MIN_VALUE);
		IntVector3 maxs = new IntVector3(instance.position.x, instance.position.y, Integer.MAX_VALUE);
		maxs.add(width, height, 0);

		if (!aabb.overlaps(mins, maxs)) {
			return false;
		}

		decal.getColorIndexMap(colorMapRegion);
		decal.getNormalMap(normalMapRegion);

		return sprites.findAndRemoveDecal(layerSortIndex, colorMapRegion, normalMapRegion,
			instance.position);
	}

	boolean intersectRay(Ray ray, IntBoundingBox aabb, Vector3 intersection,
		VoxelIntersector intersector) {
		return bvh.intersectRay(ray, aabb, intersection, intersector);
	}

	/**
	 * Packs the occupied neighbours of (x, y, z) into a 27-bit mask with bit sx + 3 * sy + 9 * sz,
	 * each offset running 0 to 2; a solid voxel at (x+1, y, z) sets bit 2 + 3 + 9 = 14, and the
	 * centre itself is bit 13. Bits are ORed into result, so the caller clears it first, and the
	 * given aabb is overwritten as scratch.
	 */
	void sampleNeighbours(int x, int y, int z, IntBoundingBox aabb, Box.Integer result) {
		aabb.orig.set(x, y, z).sub(1, 1, 1);
		aabb.dims.set(3, 3, 3);
		bvh.sample(aabb, (nx, ny, nz, value) -> {
			if (value != 0) {
				int sx = nx - x + 1, sy = ny - y + 1, sz = nz - z + 1;
				int bit = sx + (sy + sz * 3) * 3;
				int mask = 1 << bit;

				result.set(result.get() | mask);
			}
		});
	}

	IntBoundingBox getMinimalBoundingBox(IntBoundingBox aabb) {
		return bvh.getMinimalBoundingBox(aabb);
	}

	/**
	 * Exports occupied voxels relative to the minimal bounding box: the writer gets the box dims,
	 * a count of non-zero voxels, and a callback that writes x, y, z and value for each. A failed
	 * write inside the callback only sets success to false while the visit goes on; an IOException
	 * from the writer itself becomes a GameRuntimeException naming the file.
	 */
	void write(FileHandle path) {
		VoxelFileWriter writer = new VoxelFileWriter();

		try {
			// tmpAabb must keep this box until the writer's callbacks have run, since they
			// subtract its origin.
			bvh.getMinimalBoundingBox(tmpAabb);

			writer.write(path, () -> tmpAabb.dims,
				() -> Box.withInteger(count -> {
					count.set(0);
					visit((x, y, z, value) -> {
						if (value != 0) {
							count.add(1);
						}
					});
				}),
				output -> Box.withBoolean(success -> {
					success.set(true);
					visit((x, y, z, value) -> {
						if (value != 0) {
							try {
								output.write(x - tmpAabb.orig.x);
								output.write(y - tmpAabb.orig.y);
								output.write(z - tmpAabb.orig.z);
								output.write(value);
							} catch (IOException e) {
								success.set(false);
							}
						}
					});
				}));

		} catch (IOException e) {
			throw new GameRuntimeException("Error writing %s", path.name());
		}
	}
}
