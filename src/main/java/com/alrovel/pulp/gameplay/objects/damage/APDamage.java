/*
 * Damage type whose calculation ignores all its inputs and always reports zero armor and zero
 * health damage; criticalHit is left untouched.
 */
package com.alrovel.pulp.gameplay.objects.damage;

import com.alrovel.pulp.gameplay.objects.Entity;

/**
 *
 * deals no armor and no health damage
 *
 */
public class APDamage extends DamageType {

	@Override
	public void calculateDamage(int minDamage, int maxDamage, int minCritDamage, int maxCritDamage,
								int critChance, Entity targetEntity, Entity sourceEntity, float rawModifier) {
		this.armorDamage = 0;
		this.healthDamage = 0;
	}
}
