/*
 * Keeps turn-expiring buffs on entities and looks them up by entity, and optionally by name.
 */
package com.alrovel.pulp.gameplay.logic.buffs;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.teo.TEOManager;
import com.alrovel.pulp.gameplay.objects.Entity;

public class BuffManager<T> extends TEOManager<Buff<Entity>> {

	private Array<Buff<Entity>> tmpList = new Array<Buff<Entity>>();

	public BuffManager() {
	}

	public void add(Turn turn, Buff<Entity> buff) {
		super.add(turn, buff);
	}

	public Array<Buff<Entity>> findBuffsForObject(Entity object) {
		return findBuffsForObject(object, null);
	}

	/**
	 * Matches actors by reference and treats a null name as any name. The returned array is one
	 * shared list that is cleared on every call, so callers must copy it before searching again.
	 */
	public Array<Buff<Entity>> findBuffsForObject(Entity object, String buffName) {
		tmpList.clear();

		for (int i = 0; i < combinedList.size; i++) {
			Buff<Entity> b = combinedList.get(i);
			if (b.getActor() == object && (buffName == null || b.getName().equals(buffName)))
				tmpList.add(b);
		}

		return tmpList;
	}
}
