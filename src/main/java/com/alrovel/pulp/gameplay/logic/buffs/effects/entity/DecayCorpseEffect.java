/*
 * Interval buff registered under the DecayCorpse id. The same cycles value serves as the base
 * interval and as the count its DecayCorpseCountEffect must reach.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class DecayCorpseEffect extends IntervalBuff<Entity>  {

	public DecayCorpseEffect(Entity actor, Turn cycleTurn, int cycles) {
		super(actor, cycleTurn, Buff.GameplayBuffs.DecayCorpse.getId(), cycles);
		addBuffEffect(new DecayCorpseCountEffect(cycles));

	}

}
