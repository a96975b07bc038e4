/*
 * Maps each named damage kind to its own DamageType instance. Splinter and Corrosion reuse the
 * StandardDamage logic but hold separate instances, so init can give each its own multipliers.
 */
package com.alrovel.pulp.gameplay.objects.damage;

import com.alrovel.pulp.game.PulpHero;

public enum DamageTypes {

	// define damage types
	Standard (new StandardDamage()),
	Splinter (new StandardDamage()),
	ArmorPiercing (new ArmorPiercingDamage()),
	Corrosion (new StandardDamage());

	private DamageType damageType;
	private static final DamageTypes values[] = values();

	/**
	 * requires the damage type balancing to be initialized
	 */
	public static void init () {
		for (DamageTypes e : values) {
			e.damageType.init(PulpHero.damageTypes.damageTypes.get(e));
		}
	}

	DamageTypes(DamageType damageType) {
		this.damageType = damageType;
	}

	public DamageType get() {
		return damageType;
	}

	/**
	 * Lookup ignores case, and unknown names fall back to Standard.
	 */
	public static DamageTypes byName(String name) {
		for (DamageTypes value : values) {
			if (name.equalsIgnoreCase(value.name()))
				return value;
		}

		// default
		return Standard;
	}
}
