/*
 * Rolls corrosion damage and stores the health and armor loss in inherited fields instead of
 * returning it. The base roll is scaled by the raw modifier, entity percentage adjustments and any
 * hunker-down reduction, then lowered by the target's current armor; a critical hit adds to armor
 * shredding, not to health damage.
 */
package com.alrovel.pulp.gameplay.objects.damage;

import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CorrosionDamage extends DamageType {

    @Override
    public void calculateDamage(
            int minDamage,
            int maxDamage,
            int critDamage,
            int shredding,
            int critChance,
            Entity target,
            Entity source,
            float rawModifier
    ) {
        // Rolls come from the generator of whichever scene is active.
        RandomNumbers random;
        if (PulpHero.context.sceneType == PulpHeroSceneType.Exploration)
            random = PulpHero.context.explorationScene.random;
        else
            random = PulpHero.context.scene.random;

        int damage = random.nextInt(minDamage, maxDamage);
        criticalHit = random.nextInt(1,100) <= critChance;
        if(criticalHit) {
            shredding += critDamage;
        }


        // The int cast truncates, e.g. damage 10 at modifier 1.25 gives 12.
        float projectedDamage = (int) (damage * rawModifier);

        int damageAdjustment = source.adjustments.getEntityTypeDamageAdjustment(target.entityType)
                + source.adjustments.getDamageAdjustment()
                + target.adjustments.getDamageReceivedAdjustment();

        if(damageAdjustment != 0) {
            // Adjustments are summed percentages, so +20 makes 12 into 14.
            float adjustmentFactor = 1f + (damageAdjustment / 100f);
            projectedDamage = (int) (projectedDamage * adjustmentFactor);
        }

        if(PulpHero.isInDevelopmentMode() && !PulpHero.skipBattles) {
            PulpHero.log.info(
                    "Damage stats | raw dmg: {} | crit dmg: {} | min: {} | max: {} | damageAdjust vs {}: {}% | rawModifier: {}",
                    damage,
                    criticalHit ? critDamage : 0,
                    minDamage,
                    maxDamage,
                    target.entityType,
                    damageAdjustment,
                    rawModifier
            );
        }

        // Shredding is capped at the target's current armor, so armorDamage never exceeds it.
        int projectedShredding = Math.min(
                target.attributeDeposit.getEffectiveAttribute(Entity.EntityAttribute.CurrentArmor),
                shredding
        );

        if(Queries.entities.isEntityHunkeredDown(target)) {
            int effectAmount = PulpHero.armorSkillBalancing.getEffectAmountForSkill(Armor.ArmorType.Heavy);
            float percentage = 1f - (effectAmount / 100f);
            // An effect amount of 25 leaves 75% of both damage and shredding.
            projectedDamage *= percentage;
            projectedShredding = (int)(projectedShredding * percentage);
        }

        // Armor is read before this hit's shredding applies, so the full current armor reduces
        // damage.
        projectedDamage -= (
                target.attributeDeposit.getEffectiveAttribute(Entity.EntityAttribute.CurrentArmor) * armorMultiplier
        );
        // Clamping keeps heavy armor from producing negative health damage.
        projectedDamage = Math.max(0, projectedDamage);
        projectedDamage *= healthMultiplier;

        healthDamage = (int) (projectedDamage);
        armorDamage = projectedShredding;
    }
}
