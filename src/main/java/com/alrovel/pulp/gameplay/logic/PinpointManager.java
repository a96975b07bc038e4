/*
 * Keeps the active pinpoints and removes them in two steps: invalidate methods mark matches
 * invalitated, then checkPinpoints drops every triggered or invalitated one. The entity-based
 * invalidations return the marked pinpoints in one shared buffer so restorePinpoints can put them
 * back.
 */
package com.alrovel.pulp.gameplay.logic;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class PinpointManager {
	
	private Array<Pinpoint> pinpoints;
	/**
	 * Reused result buffer, cleared at the start of each returning invalidate call.
	 */
	private Array<Pinpoint> tmpPinpoints;
	
	public PinpointManager() {
		pinpoints = new Array<Pinpoint>();
		tmpPinpoints = new Array<Pinpoint>();
	}

	public void checkPinpoints() {
		for(int i=0;i<pinpoints.size;i++) {
			Pinpoint pinpoint = pinpoints.get(i);
			if(pinpoint.triggered || pinpoint.invalitated) {
				pinpoints.removeIndex(i);
				// Step back so the element shifted into slot i is not skipped.
				--i;
			}
		}
	}
	
	/**
	 * Returns nothing; every pinpoint whose source type equals playerIndex is marked and removed.
	 */
	public void invalidatePinpointsFor(int playerIndex) {
		for(int i=0;i<pinpoints.size;i++) {
			Pinpoint pinpoint = pinpoints.get(i);
			if(pinpoint.source.type == playerIndex) {
				pinpoint.invalitated = true;
			}
		}
		checkPinpoints();
	}
	
	public Array<Pinpoint> invalidatePinpointsForUnit(Entity target) {
		tmpPinpoints.clear();
		for(int i=0;i<pinpoints.size;i++) {
			Pinpoint pinpoint = pinpoints.get(i);
			// Only pinpoints whose source type differs from the simulation's current type and that
			// target the given entity are removed.
			if(pinpoint.source.type != Queries.simulation.getCurrentType()) {
				if(pinpoint.target == target) {
					pinpoint.invalitated = true;
					tmpPinpoints.add(pinpoint);
				}
			}
		}
		checkPinpoints();
		return tmpPinpoints;
	}
	
	//This methods will return he list of invalidated pinpoints in order to give the possibility of restoring them if needed
	public Array<Pinpoint> invalidatePinpointsOwnedBy(Entity entity) {
		tmpPinpoints.clear();
		for(int i=0;i<pinpoints.size;i++) {
			Pinpoint pinpoint = pinpoints.get(i);
			if(pinpoint.source == entity) {
				pinpoint.invalitated = true;
				tmpPinpoints.add(pinpoint);
			}
		}
		checkPinpoints();
		return tmpPinpoints;
	}
	
	public void restorePinpoints(Array<Pinpoint> pinpoints) {
		for(int i=0;i<pinpoints.size;i++) {
			Pinpoint pinpoint = pinpoints.get(i);
			pinpoint.invalitated = false;
			this.pinpoints.add(pinpoint);
		}
	}

	public void addPinpoint(Pinpoint pinpoint) {
		this.pinpoints.add(pinpoint);
	}

	public void removePinpoint(Pinpoint pinpoint) {
		this.pinpoints.removeValue(pinpoint, true);
	}
	
	public Array<Pinpoint> getPinpoints() {
		return pinpoints;
	}

}
