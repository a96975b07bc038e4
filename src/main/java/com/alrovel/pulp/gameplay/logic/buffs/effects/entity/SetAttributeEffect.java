/*
 * Buff effect that overrides an attribute with a fixed value while the buff holds, then writes
 * back the value it replaced when the buff ends. cancel behaves the same as cease.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.entity.SetAttributeCommand;
import com.alrovel.pulp.gameplay.logic.buffs.BuffEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SetAttributeEffect implements BuffEffect<Entity> {

	private Entity.EntityAttribute attribute;
	private int amount;
	private int previousAmount;

	public SetAttributeEffect(Entity.EntityAttribute attribute, int amount) {
		this.attribute = attribute;
		this.amount = amount;
	}


	@Override
	public void apply(Entity actor) {
		// Read before the queued set runs, so this is the value being replaced.
		previousAmount = actor.getAttribute(attribute);
		SetAttributeCommand command = new SetAttributeCommand(actor, attribute, amount);
		Queries.getTacticalSimulation().enqueueCommand(command);
	}


	@Override
	public void cease(Entity actor) {
		// A mismatch is only logged at debug level. The previous value is written back in either
		// case, discarding any change made during the buff.
		if(actor.getAttribute(attribute) != amount){
			PulpHero.log.debug("Attribute Amount was adjusted further during buff, not safe to restore.");
		}
		SetAttributeCommand command = new SetAttributeCommand(actor, attribute, previousAmount);
		Queries.getTacticalSimulation().enqueueCommand(command);
	}


	@Override
	public void cancel(Entity actor) {
		cease(actor);
	}

}
