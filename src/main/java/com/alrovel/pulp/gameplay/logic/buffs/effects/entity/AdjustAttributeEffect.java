/*
 * Buff effect that shifts one entity attribute by a fixed signed amount while the buff holds. The
 * change is queued on the tactical simulation rather than applied directly.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.logic.buffs.BuffEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AdjustAttributeEffect implements BuffEffect<Entity> {

	private Entity.EntityAttribute attribute;
	private int amount;
	
	public AdjustAttributeEffect(Entity.EntityAttribute attribute, int amount) {
		this.attribute = attribute;
		this.amount = amount;
	}

	
	@Override
	public void apply(Entity actor) {
		AdjustAttributeCommand command = new AdjustAttributeCommand(actor, attribute, amount);
		Queries.getTacticalSimulation().enqueueCommand(command);		
	}

	
	@Override
	public void cease(Entity actor) {
		// Queues the negated amount so the net change returns to zero: with amount 3, apply adds 3
		// and cease adds -3. cancel reuses this path.
		AdjustAttributeCommand command = new AdjustAttributeCommand(actor, attribute, -amount);
		Queries.getTacticalSimulation().enqueueCommand(command);				
	}

	
	@Override
	public void cancel(Entity actor) {
		cease(actor);
	}
}
