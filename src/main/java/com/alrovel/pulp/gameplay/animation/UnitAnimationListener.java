/*
 * Callbacks a unit animation uses to ask whether muzzle and grenade effects may spawn and to
 * report spawns and completed loops. Every method has a default, so implementers override only
 * what they need; by default both muzzle and grenade spawns are refused, and every hit check
 * answers true.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public interface UnitAnimationListener {
    default boolean doesWeaponEffectHit(int index) { return true; }
    
    default Weapon.WeaponType getWeaponType() { return Weapon.WeaponType.AssaultRifle; }

    default String getEntityId() { return ""; }
    default IntVector3 getWeaponEffectTargetPosition(IntVector3 out) { return out; }
    default void notifyWeaponEffectDone() {}
    
    default boolean canSpawnMuzzle() { return false; }
    default void notifySpawnMuzzle() {}

    /**
     * Called each time the unit's current animation reaches its end.
     */
    default void notifyAnimationLooped(SpriteInstance unit) {}

    default boolean canSpawnGrenade() { return false; }
    default void notifySpawnGrenade(SpriteInstance spriteInstance, UnitAnimationView unitBodyOrientation, IntVector2 muzzleAttachPoint) {}
}
