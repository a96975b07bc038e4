package com.alrovel.pulp.gameplay.logic.buffs;

/**
 * Little interface for the things that do the individual effects of a buff
 */
public interface BuffEffect<T> {

	/**
	 * Applies the effect, only upon activation. Note: that for interval buffs, it is applied every turn
	 */
	void apply(T object);
	
	/**
	 * Ceases the effect upon deactivation of a buff, only applies if BuffType.Temporary
	 */
	void cease(T object);
	
	/**
	 * Called from Buff.cancel for both permanent and temporary buffs.
	 */
	void cancel(T object);

}
