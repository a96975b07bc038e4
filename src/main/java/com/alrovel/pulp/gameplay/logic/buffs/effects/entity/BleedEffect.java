/*
 * Interval buff registered under the Bleed id. Its one added effect is a BleedHealthEffect built
 * from the damage bounds, and intervalCycles goes to the base as its interval.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class BleedEffect extends IntervalBuff<Entity>{

	public BleedEffect(Entity actor, Turn cycleTurn, int intervalCycles, int minAmount, int maxAmount) {
		super(actor, cycleTurn, Buff.GameplayBuffs.Bleed.getId(), intervalCycles);
		addBuffEffect(new BleedHealthEffect(minAmount, maxAmount));
	}	
}
