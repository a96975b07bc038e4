/*
 * Keeps the live list of aim tags and removes them in two steps: a filter marks matching tags
 * invalitated, then checkAimTags drops every marked tag. The invalidate methods that return arrays
 * hand back the marked tags through one shared buffer, which restoreAimTags can re-add with the
 * flag cleared.
 */
package com.alrovel.pulp.gameplay.logic;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AimTagManager {
	
	private Array<AimTag> aimTags;
	/**
	 * Shared result buffer that each returning invalidate call clears first, so a returned array
	 * holds its contents only until the next such call.
	 */
	private Array<AimTag> tmpAimTags;
	
	public AimTagManager() {
		aimTags = new Array<AimTag>();
		tmpAimTags = new Array<AimTag>();
	}

	public void checkAimTags() {
		for(int i=0;i<aimTags.size;i++) {
			AimTag aimTag = aimTags.get(i);
			if(aimTag.invalitated) {
				aimTags.removeIndex(i);
				// Step back so the element shifted into slot i is checked too.
				--i;
			}
		}
	}
	
	//Invalidates the aim tags of the given type that are more than one turn old
	public void invalidateExpiredAimTagsFor(int playerIndex) {
		int currentTurnNumber = Queries.getTacticalSimulation().getCurrentTurnNumber();
		for(int i=0;i<aimTags.size;i++) {
			AimTag aimTag = aimTags.get(i);
			if(aimTag.source.type == playerIndex) {
				// Example: at turn 5 a tag stamped 3 gives 2 and is invalidated, while one stamped
				// 4 gives 1 and stays.
				if(currentTurnNumber - aimTag.turnTimeStamp > 1) {
					aimTag.invalitated = true;
				}
			}
		}
		checkAimTags();
	}
	
	public Array<AimTag> invalidateAimTagsForTarget(Entity target) {
		tmpAimTags.clear();
		for(int i=0;i<aimTags.size;i++) {
			AimTag aimTag = aimTags.get(i);
			// Only tags whose source type differs from the simulation's current type are touched.
			if(aimTag.source.type != Queries.simulation.getCurrentType()) {
				if(aimTag.target == target) {
					aimTag.invalitated = true;
					tmpAimTags.add(aimTag);
				}
			}
		}
		checkAimTags();
		return tmpAimTags;
	}
	
	//This methods will return he list of invalidated aimtags in order to give the possibility of restoring them if needed
	public Array<AimTag> invalidateAimTagsOwnedBy(Entity entity) {
		tmpAimTags.clear();
		for(int i=0;i<aimTags.size;i++) {
			AimTag aimTag = aimTags.get(i);
			if(aimTag.source == entity) {
				aimTag.invalitated = true;
				tmpAimTags.add(aimTag);
			}
		}
		checkAimTags();
		return tmpAimTags;
	}
	
	public void restoreAimTags(Array<AimTag> aimTags) {
		for(int i=0;i<aimTags.size;i++) {
			AimTag aimTag = aimTags.get(i);
			aimTag.invalitated = false;
			this.aimTags.add(aimTag);
		}
	}

	public void addAimTag(AimTag aimTag) {
		this.aimTags.add(aimTag);
	}

	public void removeAimTag(AimTag aimTag) {
		this.aimTags.removeValue(aimTag, true);
	}
	
	public Array<AimTag> getAimTags() {
		return aimTags;
	}

}
