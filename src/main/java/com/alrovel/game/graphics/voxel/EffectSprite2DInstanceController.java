/*
 * Per-update hook for effect sprite instances; the default does nothing.
 */
package com.alrovel.game.graphics.voxel;

public interface EffectSprite2DInstanceController {

    default void notifyUpdate(EffectSprite2DInstance<?> instance, float timeDelta) { }
}
