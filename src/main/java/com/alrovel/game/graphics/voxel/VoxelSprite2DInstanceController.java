/*
 * Hooks that VoxelSprite2DInstance.update calls while animating: every update, the new play time,
 * each frame crossed with its metadata, and loops. By default looping is allowed and all
 * notifications are ignored.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.assets.meta.MetaData;

public interface VoxelSprite2DInstanceController {
	default void notifyUpdate(VoxelSprite2DInstance instance, float timeDelta) { }
	default void notifyAnimationUpdate(VoxelSprite2DInstance instance, float animationTime, float timeDelta) { }
	default boolean canLoopAnimation(VoxelSprite2DInstance instance) { return true; }
	default void notifyAnimationLooped(VoxelSprite2DInstance instance) { }
	default void notifyAnimationFrame(VoxelSprite2DInstance instance, int frameIndex, ObjectMap<String, MetaData> frameMetaData) { }
}
