/*
 * Looks up auto-tile entries by integer key and lets each entry's resolver pick a coordinate from
 * that entry's candidate tiles. One entry can be reached through several keys. An unknown key sets
 * the caller's vector to (-1, -1) and returns it.
 */
package com.alrovel.tow.editor.utils;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;

public class AutoTilesTable {

	public static class Entry {

		final int[] keys;

		final AutoTilesResolver resolver;

		final IntVector2[] setTiles;

		public Entry(int[] keys, AutoTilesResolver resolver, int ... tiles) {
			this.keys = keys;
			this.resolver = resolver;
			// Tiles arrive as flat x,y pairs, e.g. (3, 0, 4, 1) becomes (3, 0) and (4, 1).
			this.setTiles = new IntVector2[tiles.length / 2];
			for (int i = 0; i < tiles.length; i += 2) {
				setTiles[i / 2] = new IntVector2(tiles[i], tiles[i + 1]);
			}
		}
	}

	private IntMap<Entry> entries = new IntMap<>();

	public void putAll(Entry[] entries) {
		for (Entry entry : entries) {
			for (int key : entry.keys) {
				if (this.entries.containsKey(key)) {
					throw new GdxRuntimeException("duplicate key!");
				}
				this.entries.put(key, entry);
			}
		}
	}

	public IntVector2 resolve(IntVector2 coord, int key, int x, int y, int rand) {
		Entry entry = this.entries.get(key);
		if (entry == null) {
			return coord.set(-1, -1);
		}
		return entry.resolver.resolve(coord, x, y, rand, entry.setTiles);
	}
}
