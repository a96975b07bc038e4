/*
 * A marker linking a source entity to a target, with triggered and invalitated flags that its
 * manager uses to decide removal.
 */
package com.alrovel.pulp.gameplay.logic;

import com.alrovel.pulp.gameplay.objects.Entity;

public class Pinpoint {

	public Entity source;
	public Entity target;
	public boolean triggered;
	public boolean invalitated;
	
	public Pinpoint(Entity source, Entity target) {
		triggered = false;
		invalitated = false;
		this.source = source;
		this.target = target;
	}
	
}
