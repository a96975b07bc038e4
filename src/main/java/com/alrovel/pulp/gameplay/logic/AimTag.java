/*
 * Records that a source entity aims at a target, stamped with the turn number and a cost
 * reduction, plus a copy of the source's tile coordinates taken when the tag is made.
 */
package com.alrovel.pulp.gameplay.logic;

import com.alrovel.pulp.gameplay.objects.Entity;

public class AimTag {

	public Entity source;
	public Entity target;
	public int turnTimeStamp;
	public int sourceTileX;
	public int sourceTileY;
	/**
	 * Set true by a manager just before it drops the tag; the constructor always starts it false.
	 */
	public boolean invalitated;
	
	public int costReduction = 0;
	
	public AimTag(Entity source, Entity target, int currentTurnNumber, int costReduction) {
		invalitated = false;
		
		this.source = source;
		this.target = target;
		this.turnTimeStamp = currentTurnNumber;
		this.costReduction = costReduction;
		sourceTileX = source.tileX;
		sourceTileY = source.tileY;
	}
	
}
