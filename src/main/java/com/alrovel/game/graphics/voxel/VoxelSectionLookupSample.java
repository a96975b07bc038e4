/*
 * Mutable per-lookup result holding an index, a packed color and a normal, restored to defaults by
 * reset.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.math.Vector3;

class VoxelSectionLookupSample
{
	int sampleIndex;
	int colorValue;
	Vector3 normal = new Vector3();

	VoxelSectionLookupSample() { reset(); }

	void reset() { sampleIndex = 0; colorValue = 0; normal.set(0.5f, 1, 0.5f); }

}
