/*
 * Base for damage calculations: a subclass's calculateDamage writes healthDamage, armorDamage and
 * criticalHit, which the getters then expose, and init copies per-type multipliers from balancing
 * data. Each instance keeps only the latest result, so read the getters right after calculating.
 */
package com.alrovel.pulp.gameplay.objects.damage;

import com.alrovel.pulp.gameplay.data.DamageTypesBalancing;
import com.alrovel.pulp.gameplay.objects.Entity;

/**
 *
 * Represents how damage is spread among health and armor.
 *
 */
public abstract class DamageType {

	protected int healthDamage;
	protected int armorDamage;
	protected float healthMultiplier;
	protected float armorMultiplier;
	protected boolean criticalHit;

	public int getHealthDamage() {
		return healthDamage;
	}

	public int getArmorDamage() {
		return armorDamage;
	}

	public boolean isCriticalHit () {return criticalHit;}

	public abstract void calculateDamage (int minDamage, int maxDamage, int minCritDamage,
										  int maxCritDamage, int critChance, Entity targetEntity, Entity sourceEntity,
										  float rawModifier);

	/**
	 * Must run before calculateDamage; until then both multipliers are 0.
	 */
	public void init (DamageTypesBalancing.DamageTypeBalancing balancing) {
		this.healthMultiplier = balancing.healthMultiplier;
		this.armorMultiplier = balancing.armorMultiplier;
	}

	public float getHealthMultiplier() {return healthMultiplier;}
	public float getArmorMultiplier() {return armorMultiplier;}
}
