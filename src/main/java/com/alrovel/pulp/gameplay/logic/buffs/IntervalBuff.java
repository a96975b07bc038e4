package com.alrovel.pulp.gameplay.logic.buffs;

import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.teo.IntervalTEO;

/**
 * Buff that does something each turn, instead of just applying and ceasing
 * their effects. Its effects are applied on every new turn, not on activation.
 */
public class IntervalBuff<T> extends Buff<T> implements IntervalTEO {

	/**
	 * Always Temporary, so deactivate ceases its effects.
	 */
	public IntervalBuff(T object, Turn owner, String name, int duration) {
		super(object, owner, name, BuffType.Temporary, duration);
	}

	public IntervalBuff(T object, Turn owner, String name, BuffClassification classification, int duration) {
		super(object, owner, name, BuffType.Temporary, classification, duration);
	}

	@Override
	public void notifyOfNewTurn(Turn turn) {
		applyAll();
	}

	/**
	 * This overrides Buff.activate, so nothing is applied on activation. Effects are first applied
	 * on the next new turn.
	 */
	@Override
	public void activate() {
		
	}

}
