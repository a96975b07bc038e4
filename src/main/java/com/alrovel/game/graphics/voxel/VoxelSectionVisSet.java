/*
 * Caches the sections of a scene that fall in a box and pass a predicate, refreshed only while the
 * vis state is Update and then switched to Render. vis reports whether it ran a refresh; accept
 * and contains read the cached list, by identity, in between.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.BiPredicate;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.utils.Array;

public class VoxelSectionVisSet<C> extends VisSet {
	final Array<VoxelSection> sections;

	private final BiPredicate<C, VoxelSection> predicate;

	public VoxelSectionVisSet(int initialSize, BiPredicate<C, VoxelSection> predicate) {
		sections = new Array<>(initialSize);
		this.predicate = predicate;
	}

	public boolean vis(VoxelScene scene, IntBoundingBox aabb, C context) {
		if (getVisState() == VisState.Update) {
			// With debugSkipVisUpdates set, the previous list is kept but the state still moves to
			// Render.
			if (!debugSkipVisUpdates) {
				sections.clear();
				scene.visit(aabb, context, (ctx, section, sx, sy, sz) -> {
					if (!predicate.test(ctx, section)) {
						return;
					}
					sections.add(section);
				});
			}
			setVisState(VisState.Render);

			return true;
		}
		return false;
	}

	public <T> void accept(T ctx, BiConsumer<T, VoxelSection> consumer) {
		for (VoxelSection section : sections) {
			consumer.accept(ctx, section);
		}
	}

	public boolean contains(VoxelSection section) {
		return sections.contains(section, true);
	}
}
