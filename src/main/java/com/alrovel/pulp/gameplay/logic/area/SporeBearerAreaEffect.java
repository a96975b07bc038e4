/*
 * Spore area effect that heals undead entities on each covered tile and damages other living ones.
 * It uses the actor's active grenade for the damage range and damage type. Each result is returned
 * as a response that carries the command to queue plus the health and armor damage dealt.
 */
package com.alrovel.pulp.gameplay.logic.area;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;

public class SporeBearerAreaEffect extends AreaEffect {

	public static class SporeBearerEffectResponse extends AreaEffectResponse {

		public int healthDamage;
		public int armorDamage;

		public SporeBearerEffectResponse(Command command, IntVector2 affectedTile, int healthDamage, int armorDamage) {
			super(command, affectedTile);
			this.healthDamage = healthDamage;
			this.armorDamage = armorDamage;
		}
	}

	public SporeBearerAreaEffect(String effectId, IntVector2 position, int duration, int growAmount, int startRadius,
			Turn owningTurn, AreaEffectType type, Entity actor) {
		super(effectId, position, duration, growAmount, startRadius, owningTurn, type, actor);
	}

	@Override
	public AreaEffectResponse apply(Entity entity, IntVector2 affectedTile) {
		Grenade grenade = actor.getActiveGrenade();

		// Empty tiles and entities not in the Alive state give no response.
		if (entity == null || entity.state != Entity.EntityState.Alive)
			return null;

		if (entity.entityType == Entity.EntityType.Undead) {
			// The actor is skipped by id in both branches, so its own area never heals or damages
			// it.
			if (entity.getEntityId().equals(actor.getEntityId())) {
				return null;
			}

			int minDamage = actor.getGrenadeAttribute(Grenade.GrenadeAttribute.MinDamage, grenade);
			int maxDamage = actor.getGrenadeAttribute(Grenade.GrenadeAttribute.MaxDamage, grenade);

			// find amount to heal
			int rolledHeal = PulpHero.volatileRandom.nextInt(minDamage, maxDamage);

			int maxHealth = entity.getAttribute(Entity.EntityAttribute.Health);
			int currentHealth = entity.getAttribute(Entity.EntityAttribute.CurrentHealth);
			int missingHealth = maxHealth - currentHealth;

			// Healing is capped at missing health: maximum 20, current 15 and a roll of 8 give 5.
			// At full health the amount is 0, so no command is built and control falls through to
			// the final null.
			int amountToHeal = Math.min(rolledHeal, missingHealth);

			if (amountToHeal > 0) {
				// heal
				SequenceCommand reactionCommand = new SequenceCommand(null);
				reactionCommand.addCommand(new AdjustAttributeCommand(entity, Entity.EntityAttribute.CurrentHealth,
						amountToHeal));
				// The result window appears when the command runs, after the health adjustment,
				// not when the response is built.
				reactionCommand.addCommand(new RunnableCommand(() -> {
					// add window
					((EncounterUI) PulpHero.context.scene.gameUI).addHealOrRepairResultWindow(entity,
							AttackResultWindow.DamageWindowType.Heal, amountToHeal);
				}));

				return new SporeBearerEffectResponse(reactionCommand, affectedTile, 0, 0);
			}
		} else {
			// find damage

			if (entity.getEntityId().equals(actor.getEntityId())) {
				return null;
			}

			int minDamage = actor.getGrenadeAttribute(Grenade.GrenadeAttribute.MinDamage, grenade);
			int maxDamage = actor.getGrenadeAttribute(Grenade.GrenadeAttribute.MaxDamage, grenade);

			// calculateDamage must run before the getters, which read its result back from the
			// same damage type object.
			grenade.damageType.get().calculateDamage(minDamage, maxDamage, 0, 0, 0, entity, actor, 1f);
			int healthDamage = grenade.damageType.get().getHealthDamage();
			int armorDamage = grenade.damageType.get().getArmorDamage();

			// The response is returned even when the computed damage is zero.
			Command reactionCommand = Queries.command.getEntityDamageReactionCommand(actor, entity, grenade.damageType, healthDamage,
					armorDamage, false, false, true);

			return new SporeBearerEffectResponse(reactionCommand, affectedTile, healthDamage, armorDamage);
		}

		return null;

	}
}
