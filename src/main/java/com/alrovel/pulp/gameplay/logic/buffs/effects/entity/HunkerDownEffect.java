/*
 * Interval buff with the HunkerDown id and no added effects, timed by the actor's own party player
 * turn with an interval of 1.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class HunkerDownEffect extends IntervalBuff<Entity>{

	public HunkerDownEffect(Entity actor) {
		super(actor, actor.party.player.turn, Buff.GameplayBuffs.HunkerDown.getId(), 1);
	}

}
