/*
 * Maps voxel byte values to image entries (tiles, southern wall tiles, sprites and decals) and
 * turns a voxel position plus its byte into a color and normal sample. Entries live in an array
 * whose slot 0 is a reserved empty entry; freed slots are set to null and reused by later adds.
 * The findOrAdd-style methods look an entry up by value equality and add it only when it is
 * absent. Decals are also registered in a decal map, which sample consults to choose between a
 * decal and the voxel's own entry. A read-write lock guards the entries array, while sample reuses
 * one shared result object and scratch vectors.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.VectorMath;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class VoxelSectionLookupTable implements Disposable
{
	enum EntryType
		{ Tile, SouthernWallTile, Sprite, Decal }

	/**
	 * Copies the position values and wraps each given map in a new PixmapRegion, so later changes
	 * to the caller's vector do not affect the entry.
	 */
	private static class Entry
	{
		int layerSortIndex;
		final PixmapRegion colorIndexMap;
		final PixmapRegion normalMap;

		boolean flipNormals;
		IntVector3 position = new IntVector3();
		EntryType type;

		VoxelSpriteView spriteView;
		/**
		 * Only the sprite constructor sets this; tiles and decals keep true.
		 */
		boolean castShadow = true;

		Entry(int layerSortIndex, PixmapRegion colorIndexMap, PixmapRegion normalMap, boolean flipNormals
			, IntVector3 position, EntryType type, VoxelSpriteView spriteView, boolean castShadow)
		{
			this(layerSortIndex, colorIndexMap, normalMap, flipNormals, position, type);
			this.spriteView = spriteView;
			this.castShadow = castShadow;
		}

		Entry(int layerSortIndex, PixmapRegion colorIndexMap, PixmapRegion normalMap, boolean flipNormals
			, IntVector3 position, EntryType type)
		{
			this.layerSortIndex = layerSortIndex;
			this.colorIndexMap = colorIndexMap != null ? new PixmapRegion(colorIndexMap) : null;
			this.normalMap = normalMap != null ? new PixmapRegion(normalMap) : null;

			this.flipNormals = flipNormals;
			this.position.set(position);
			this.type = type;
		}

		/**
		 * Decal entries always use flipped normals and sit at depth 0.
		 */
		Entry(int layerSortIndex, PixmapRegion colorIndexMap, PixmapRegion normalMap, IntVector2 position)
		{
			this.layerSortIndex = layerSortIndex;
			this.colorIndexMap = colorIndexMap != null ? new PixmapRegion(colorIndexMap) : null;
			this.normalMap = normalMap != null ? new PixmapRegion(normalMap) : null;

			flipNormals = true;
			this.position.set(position.x, position.y, 0);
			type = EntryType.Decal;
		}

		@Override
		public boolean equals(Object other)
		{
			if (!(other instanceof Entry))
				return false;

			Entry entry = (Entry) other;

			if (colorIndexMap == null || normalMap == null)
				return false;

			if (type == EntryType.Sprite && entry.type == EntryType.Sprite)
			{
				if (spriteView == null || entry.spriteView == null)
					throw new NullPointerException();

				if (spriteView.jsonData.index != entry.spriteView.jsonData.index)
					return false;
			}

			return colorIndexMap.equals(entry.colorIndexMap)
				&& normalMap.equals(entry.normalMap)
				&& flipNormals == entry.flipNormals
				&& position.equals(entry.position)
				&& type == entry.type
				&& castShadow == entry.castShadow;
		}
	}

	/**
	 * Holds at most 255 slots (indices 0 to 254), matching the byte values 1 to 255 that sample
	 * maps to index value - 1.
	 */
	private final Array<Entry> entries = new Array<>();
	private final Box.Integer freeIndex = new Box.Integer(0);

	private final VoxelSectionDecalMap decals;

	/**
	 * Returned by every sample call and overwritten by the next, as are the scratch color,
	 * baseNormal and normalXForm.
	 */
	private final VoxelSectionLookupSample sample = new VoxelSectionLookupSample();
	private final Color color = new Color();

	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	private final Vector3 baseNormal = new Vector3();
	private final Matrix4 normalXForm = new Matrix4();

	VoxelSectionLookupTable(IntBoundingBox aabb)
	{
		/* index 0 is reserved by an empty entry */
		entries.add(new Entry(-1, null, null, false, IntVector3.ZERO, EntryType.Tile));
		decals = new VoxelSectionDecalMap(aabb);
	}

	@Override
	public void dispose()
	{
		entries.clear();
	}

	/**
	 * Counts all slots, including the reserved one and any freed (null) slots.
	 */
	int entries()
	{
		try
		{
			lock.readLock().lock();
			return entries.size;
		}
		finally
			{ lock.readLock().unlock(); }
	}

	@FunctionalInterface
	interface SpriteConsumer
		{ void accept(int index, VoxelSpriteView spriteView, IntVector3 position, boolean castShadow); }

	/**
	 * Runs the consumer under the read lock. A consumer that calls back into an adding or removing
	 * method would block, because a ReentrantReadWriteLock read lock cannot be upgraded to the
	 * write lock.
	 */
	void enumerateSprites(SpriteConsumer consumer)
	{
		try
		{
			lock.readLock().lock();
			for (int index = 0; index < entries.size; index++)
			{
				Entry entry = entries.get(index);
				if (entry == null || entry.type != EntryType.Sprite)
					continue;

				consumer.accept(index, entry.spriteView, entry.position, entry.castShadow);
			}
		}
		finally
			{ lock.readLock().unlock(); }
	}

	/**
	 * Builds a probe sprite entry and returns its index, or -1 when it is absent; nothing is
	 * added.
	 */
	int find(int layerSortIndex, VoxelSprite sprite, int viewIndex, IntVector3 position, boolean castShadow)
	{
		VoxelSpriteView view = sprite.getView(viewIndex);
		Entry entry = new Entry(layerSortIndex, view.colorIndexMap, view.normalMap, false, position, EntryType.Sprite, view, castShadow);
		return find(entry);
	}

	int findOrAdd(int layerSortIndex, VoxelSprite sprite, int viewIndex, IntVector3 position, boolean castShadow)
	{
		VoxelSpriteView view = sprite.getView(viewIndex);
		Entry entry = new Entry(layerSortIndex, view.colorIndexMap, view.normalMap, false, position, EntryType.Sprite, view, castShadow);
		int i = find(entry);

		if (i >= 0)
			return i;

		return add(entry);
	}

	/**
	 * After freeing the slot, asks every decal entry to re-fill the decal map against the removed
	 * sprite's color map at its position.
	 */
	int findAndRemove(int layerSortIndex, VoxelSprite sprite, int viewIndex, IntVector3 position, boolean castShadow)
	{
		VoxelSpriteView view = sprite.getView(viewIndex);
		Entry entry = new Entry(layerSortIndex, view.colorIndexMap, view.normalMap, false, position, EntryType.Sprite, view, castShadow);

		int i = find(entry);
		if (i == -1)
			return -1;

		remove(i);
		refillDecals(view.colorIndexMap, position.x, position.y);
		return i;
	}

	int findOrAdd(int layerSortIndex, PixmapRegion colorIndexMap, PixmapRegion normalMap, boolean flipNormals, IntVector3 position, boolean isSouthernWall)
	{
		Entry entry = new Entry(layerSortIndex, colorIndexMap, normalMap, flipNormals, position, isSouthernWall ? EntryType.SouthernWallTile : EntryType.Tile);
		int i = find(entry);

		if (i >= 0)
			return i;

		return add(entry);
	}

	/* provided index is relative to other table's entries */
	int findOrAdd(VoxelSectionLookupTable other, int index)
	{
		if (this == other)
			return index;

		Entry otherEntry = null;
		try
		{
			other.lock.readLock().lock();
			otherEntry = other.entries.get(index);
		}
		finally
			{ other.lock.readLock().unlock(); }

		if (otherEntry == null)
			throw new NullPointerException();

		Entry entry = new Entry(otherEntry.layerSortIndex, otherEntry.colorIndexMap, otherEntry.normalMap, otherEntry.flipNormals, otherEntry.position, otherEntry.type, otherEntry.spriteView, otherEntry.castShadow);
		int i = find(entry);
		if (i >= 0)
			return i;

		return add(entry);
	}

	/**
	 * Only a newly added decal is registered in the decal map; an existing match returns its index
	 * without touching the map.
	 */
	int findOrAddDecal(int layerSortIndex, PixmapRegion colorIndexMap, PixmapRegion normalMap, IntVector2 position)
	{
		Entry entry = new Entry(layerSortIndex, colorIndexMap, normalMap, position);
		int i = find(entry);
		if (i >= 0)
			return i;

		i = add(entry);
		decals.add(layerSortIndex, colorIndexMap, position, i);
		return i;
	}

	/**
	 * Unregisters the decal, frees its slot, then lets the remaining decal entries re-fill the map
	 * against its color map. Returns false when no matching entry exists.
	 */
	boolean findAndRemoveDecal(int layerSortIndex, PixmapRegion colorIndexMap, PixmapRegion normalMap, IntVector2 position)
	{
		Entry entry = new Entry(layerSortIndex, colorIndexMap, normalMap, position);
		int i = find(entry);

		if (i == -1)
			return false;

		decals.remove(layerSortIndex, colorIndexMap, position, i);
		remove(i);
		refillDecals(colorIndexMap, position.x, position.y);

		return true;
	}

	void removeDecal(int layerSortIndex, int x, int y, byte index)
	{
		decals.clearDecal(layerSortIndex, x, y, index);
	}

	/**
	 * Runs under the write lock through enumerate, so decal fills never overlap other locked
	 * access to the entries.
	 */
	private void refillDecals(PixmapRegion colorIndexMap, int x, int y)
	{
		enumerate(EntryType.Decal, (index, e) ->
			{ decals.fill(e.layerSortIndex, e.colorIndexMap, e.position, index, colorIndexMap, x, y); });
	}

	/**
	 * As a side effect, records the first freed slot in freeIndex (or -1 if there is none). add()
	 * looks the freed slot up again under the write lock.
	 */
	private int find(Entry entry)
	{
		try
		{
			lock.readLock().lock();
			freeIndex.set(-1);
			for (int i = 0; i < entries.size; i++)
			{
				Entry e = entries.get(i);
				if (e != null)
				{
					if (e.equals(entry))
						return i;
				}
				else if (freeIndex.get() == -1)
					freeIndex.set(i);
			}

			return -1;
		}
		finally
			{ lock.readLock().unlock(); }
	}

	/**
	 * Looks up the first null slot again under the write lock, since the free index from find may
	 * be out of date, and appends only when there is none. Appending throws once 255 slots exist:
	 * size 254 appends at index 254, while size 255 fails.
	 */
	private int add(Entry entry)
	{
		try
		{
			lock.writeLock().lock();
			freeIndex.set(entries.indexOf(null, true));

			if (freeIndex.get() == -1)
			{
				if (entries.size > 254)
					throw new ArrayIndexOutOfBoundsException("Too many entries in lookup table!");

				entries.add(entry);
				return entries.size - 1;
			}

			entries.set(freeIndex.get(), entry);
			return freeIndex.get();
		}
		finally
			{ lock.writeLock().unlock(); }
	}

	private void remove(int index)
	{
		try
		{
			lock.writeLock().lock();
			entries.set(index, null);
		}
		finally
			{ lock.writeLock().unlock(); }
	}

	@FunctionalInterface
	private interface OnEntry
		{ void accept(int index, Entry entry); }

	/**
	 * Takes the write lock rather than the read lock, so callbacks run exclusively.
	 */
	private void enumerate(EntryType type, OnEntry onEntry)
	{
		try
		{
			lock.writeLock().lock();

			for (int i = 0; i < entries.size; i++)
			{
				Entry entry = entries.get(i);
				if (entry != null && entry.type == type)
					onEntry.accept(i, entry);
			}
		}
		finally
			{ lock.writeLock().unlock(); }
	}

	/**
	 * An unsigned byte value v selects entry v - 1, so 1 picks the reserved empty entry and yields
	 * the default sample. A positive decal index at (x, y) overrides it unless the decal's
	 * layerSortIndex is lower than the base entry's. A position outside the chosen entry's color
	 * map also yields the default. The returned object is shared and overwritten by the next call.
	 */
	VoxelSectionLookupSample sample(int x, int y, byte byteValue)
	{
		int value = byteValue & 0xFF;
		sample.reset();

		short decalValue = decals.getIndex(x, y);
		boolean isDecal = decalValue > 0;

		// The lock is held only while choosing the entry; the map reads below run unlocked.
		lock.readLock().lock();
		Entry base = entries.get(value - 1);
		Entry entry;

		if (isDecal)
		{
			entry = entries.get(decalValue);
			if (entry.layerSortIndex < base.layerSortIndex)
			{
				isDecal = false;
				entry = base;
			}
		}
		else
		{
			entry = base;
		}
		lock.readLock().unlock();

		if (entry.colorIndexMap == null)
			return sample;

		PixmapRegion colorMapIndexed = entry.colorIndexMap;

		int px = x - entry.position.x;
		int py = y - entry.position.y;

		if (!MathUtilsExt.contains(px, 0, colorMapIndexed.getRegionWidth() - 1)
			|| !MathUtilsExt.contains(py, 0, colorMapIndexed.getRegionHeight() - 1))
		{
			return sample;
		}

		sample.sampleIndex = 0;
		// Pixmap rows run top-down, so py is flipped to count from the region's bottom.
		int colorIndex = colorMapIndexed.getPixel(px, colorMapIndexed.getRegionHeight() - 1 - py);
		// The pixel's blue byte is replaced by the entry index, and the result is repacked with
		// red lowest. For example, pixel 0x11223344 from entry 5 gives r 0x11, g 0x22, a 0x44 and
		// b 5, packed as 0x44052211.
		int r = (colorIndex >> 24) & 0xFF, a = colorIndex & 0xFF, g = (colorIndex >> 16) & 0xFF, b = (isDecal ? decalValue : value - 1) & 0xFF;
		sample.colorValue = (a << 24) | (b << 16) | (g << 8) | r;

		boolean flip = entry.flipNormals;
		unpackNormal(sample.normal, entry.normalMap, px, py, flip);

		// For a decal, the base entry's normal at its own local position is rotated by the
		// rotation that takes +Y onto the decal's normal, so the decal tilts the surface normal
		// instead of replacing it.
		if (isDecal)
		{
			px = x - base.position.x;
			py = y - base.position.y;

			unpackNormal(baseNormal, base.normalMap, px, py, base.flipNormals);
			normalXForm.setToRotation(Vector3.Y, sample.normal);
			baseNormal.mul(normalXForm);

			sample.normal.set(baseNormal);
		}

		return sample;
	}

	/**
	 * A missing map gives +Z. A pixel with r = g = b, detected by its cross product with (1,1,1)
	 * being near zero, skips the remap and has each component passed through VectorMath.maxs with
	 * 1/256. Any other pixel is mapped from 0..1 to -1..1, so (1, 0.5, 0.5) becomes (1, 0, 0).
	 * Flipping first rearranges it to (r, b, 1 - g), so (0.5, 1, 0.5) becomes (0, 0, -1).
	 */
	private Vector3 unpackNormal(Vector3 out, PixmapRegion pixmap, int x, int y, boolean flip)
	{
		if (pixmap == null)
			{ out.set(Vector3.Z); return out; }

		int bits = pixmap.getPixel(x, pixmap.getRegionHeight() - 1 - y);
		Color.rgba8888ToColor(color, bits);
		out.set(color.r, color.g, color.b);

		// crs overwrites out, which is why both branches below set the components again.
		boolean greyscale = out.crs(1, 1, 1).len() < 0.001f;

		if (greyscale)
			{ VectorMath.maxs(out.set(color.r, color.g, color.b), 1.0f / 256.0f); }
		else
		{
			if (!flip)
				out.set(color.r, color.g, color.b);
			else
				out.set(color.r, color.b, 1 - color.g);

			out.scl(2).sub(1);
		}

		return out;
	}

	/**
	 * Returns the entry's own position vector, not a copy; a freed slot throws
	 * NullPointerException.
	 */
	IntVector3 position(int index)
	{
		try
		{
			lock.readLock().lock();
			return entries.get(index).position;
		}
		finally
			{ lock.readLock().unlock(); }
	}

	/**
	 * A freed slot throws NullPointerException.
	 */
	EntryType type(int index)
	{
		try
		{
			lock.readLock().lock();
			return entries.get(index).type;
		}
		finally
			{ lock.readLock().unlock(); }
	}

	void debugPrint()
	{
		decals.debugPrint();
	}
}
