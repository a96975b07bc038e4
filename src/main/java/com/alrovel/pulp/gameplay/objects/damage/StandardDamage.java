/*
 * Computes a hit that fills armor before health. The roll and adjustments match
 * ArmorPiercingDamage; the damage is then scaled by armorMultiplier and capped at the target's
 * current armor. Whatever armor cannot absorb is converted back to base damage and rescaled by
 * healthMultiplier.
 */
package com.alrovel.pulp.gameplay.objects.damage;

import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

/**
 *
 * standard damage type. Damage goes first to armor, then to health
 *
 */
public class StandardDamage extends DamageType {

	@Override
	public void calculateDamage(int minDamage, int maxDamage, int minCritDamage,
								int maxCritDamage, int critChance, Entity targetEntity, Entity sourceEntity, float rawModifier) {
		RandomNumbers random = PulpHero.context.scene.random;

		int damage = random.nextInt(minDamage, maxDamage);
		int critDamage = random.nextInt(minCritDamage, maxCritDamage);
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
			// Summed percentages: -20 gives a factor of 0.8, so 50 becomes 40.
			float adjustmentFactor = 1.0f + ((float)damageAdjustment / 100.0f);
			projectedDamage = (int)((float)projectedDamage * adjustmentFactor);
		}

		PulpHero.log.info("Damage stats | raw dmg: {} | crit dmg: {} | min: {} | max: {} | damageAdjust vs {}: {}% | rawModifier: {}",
				damage, criticalHit ? critDamage : 0, minDamage, maxDamage, targetEntity.entityType, damageAdjustment, rawModifier);

		// apply skill adjust
		if (Queries.entities.isEntityHunkeredDown(targetEntity)) {
			int effectAmount = PulpHero.armorSkillBalancing.getEffectAmountForSkill(Armor.ArmorType.Heavy);
			float percentage = 1.f - (float)effectAmount / 100.f;
			// Hunkering uses the Heavy armor skill amount as a percent cut: an amount of 30 turns
			// 50 into 35.
			projectedDamage = (int)((float)projectedDamage * percentage);
		}

		projectedDamage = (int)((float)projectedDamage * armorMultiplier);

		int currentArmorAmount = targetEntity.attributeDeposit.getEffectiveAttribute(Entity.EntityAttribute.CurrentArmor);
		// Caps armor damage at the target's current effective armor.
		if (projectedDamage >= currentArmorAmount) {
			this.armorDamage = currentArmorAmount;
		} else {
			this.armorDamage = projectedDamage;
		}

		// get the rest of the damage
		projectedDamage = projectedDamage - this.armorDamage;
		// reset the base damage
		float restBaseDamage = (float)projectedDamage / armorMultiplier;
		projectedDamage = (int)(restBaseDamage * healthMultiplier);
		this.healthDamage = projectedDamage;
	}
}
