package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class LowProfileEffect extends IntervalBuff<Entity>{

	public LowProfileEffect(Entity actor) {
		super(actor, actor.party.player.turn, Buff.GameplayBuffs.LowProfile.getId(), 1);
	}
}
