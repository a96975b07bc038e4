/*
 * Computes a hit that bypasses armor. It rolls base and critical damage from the scene's random
 * source, then scales the total by rawModifier and by summed percentage adjustments. The damage is
 * cut further when the target is hunkered down, and finally the health multiplier set by init is
 * applied. The result is left in the inherited fields for the caller to read through the getters.
 */
package com.alrovel.pulp.gameplay.objects.damage;

import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

/**
 *
 * damage goes to health, ignoring armor
 *
 */
public class ArmorPiercingDamage extends DamageType {

	@Override
	public void calculateDamage(int minDamage, int maxDamage, int minCritDamage, int maxCritDamage, int critChance,
								Entity targetEntity, Entity sourceEntity, float rawModifier) {
		RandomNumbers random = PulpHero.context.scene.random;
		int damage = random.nextInt(minDamage, maxDamage);
		int critDamage = random.nextInt(minCritDamage, maxCritDamage);
		// A roll from 1 to 100 is compared with critChance, so critChance acts as a percentage;
		// the crit damage above is drawn even when no crit happens.
		criticalHit = random.nextInt(1, 100) <= critChance;

		if (criticalHit) {
			damage += critDamage;
		}

		int projectedDamage = (int)(damage * rawModifier);

		// make any necessary adjustments
		int damageAdjustment = sourceEntity.adjustments.getEntityTypeDamageAdjustment(targetEntity.entityType) +
											sourceEntity.adjustments.getDamageAdjustment() +
											targetEntity.adjustments.getDamageReceivedAdjustment();
		if (damageAdjustment != 0) {
			// Adjustments are percentages: a sum of +10 gives a factor of 1.1, so 18 becomes 19
			// after truncation.
			float adjustmentFactor = 1.0f + (float)damageAdjustment / 100.0f;
			projectedDamage = (int)((float)projectedDamage * adjustmentFactor);
		}

		PulpHero.log.info("Damage stats | raw dmg: {} | crit dmg: {} | min: {} | max: {} | damageAdjust vs {}: {}%",
						damage, criticalHit ? critDamage : 0, minDamage, maxDamage, targetEntity.entityType, damageAdjustment);

		// skill adjust
		if (Queries.entities.isEntityHunkeredDown(targetEntity)) {
			int effectAmount = PulpHero.armorSkillBalancing.getEffectAmountForSkill(Armor.ArmorType.Heavy);
			float percentage = 1.f - (float)effectAmount / 100.f;
			projectedDamage = (int)((float)projectedDamage * percentage);
		}

		// armor is ignored
		this.armorDamage = 0;

		this.healthDamage = (int)((float)projectedDamage * healthMultiplier);
	}
}
