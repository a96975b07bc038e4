/*
 * Queries that animation code uses to reach a unit's active and grenade weapon effects, to clone
 * hit-or-miss effect descriptors, and to pick a hit effect variation.
 */
package com.alrovel.pulp.gameplay.animation;

import com.alrovel.pulp.gameplay.effects.WeaponEffectInstance;
import com.alrovel.pulp.gameplay.effects.WeaponEffectType;

public interface UnitAnimationQueries {
	public WeaponEffectInstance getActiveWeaponEffect(WeaponEffectType type);
	public WeaponEffectInstance getGrenadeWeaponEffect(WeaponEffectType type);

	public void cloneHitOrMissEffectDescs(int count);

	public String getHitEffectVariation();
}
